/*
 * A GuardedWork that reads the owner's EventStore for one TransportKey. Mode 0 tells whether any
 * event is stored for it; any other mode returns the Iterable produced by StoreOperation 3 inside
 * store.inTransaction.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseQuery implements sync.GuardedWork {
    public final int mode;
    public final EventUploader owner;
    public final transport.TransportKey key;

    public DatabaseQuery(EventUploader owner, transport.TransportKey key, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object execute() {
        switch (mode) {
        case 0: {
            // Whether any event is stored for the transport context.
            transport.TransportKey transportContext = key;
            persistence.EventStore store = (persistence.EventStore) owner.eventStore;
            SQLiteDatabase db = store.getDatabase();
            db.beginTransaction();
            Boolean result;
            try {
                Long id = persistence.EventStore.findContextId(db, transportContext);
                // A context with no stored id cannot have events, so false is returned without
                // querying the events table.
                if (id == null) {
                    result = Boolean.FALSE;
                } else {
                    // LIMIT 1 stops at the first match, so moveToNext() is true exactly when at
                    // least one event exists.
                    Cursor cursor = store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                            new String[] { id.toString() });
                    try {
                        result = cursor.moveToNext();
                    } finally {
                        cursor.close();
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
        default: {
            persistence.EventStore store = (persistence.EventStore) owner.eventStore;
            return (Iterable) store.inTransaction(new StoreOperation(3, store, key));
        }
        }
    }
}
