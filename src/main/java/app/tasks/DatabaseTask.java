/*
 * A GuardedWork that runs one of two SQLite jobs on an EventStore, chosen by mode. Mode 0 reads
 * dropped-event counts into DropMetrics; any other mode purges events that are too old. Each job
 * runs in its own transaction, which commits only when setTransactionSuccessful is reached;
 * endTransaction in finally rolls back if anything throws first.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public final class DatabaseTask implements sync.GuardedWork {
    public final int mode;
    public final persistence.EventStore store;

    public DatabaseTask(persistence.EventStore store, int mode) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public final Object execute() {
        switch (mode) {
        case 0: {
            // Reads the dropped-event counts into metrics.
            int defaultCount = metrics.DropMetrics.defaultCount;
            builders.MetricsBuilder builder = new builders.MetricsBuilder();
            builder.header = null;
            builder.entries = new ArrayList<>();
            builder.summary = null;
            builder.label = "";
            HashMap map = new HashMap<>();
            SQLiteDatabase db = store.getDatabase();
            db.beginTransaction();
            metrics.DropMetrics result;
            try {
                // readCursor passes the query's cursor to a CursorCallback built with the store,
                // map, builder and 2, and returns its result as DropMetrics.
                result = (metrics.DropMetrics) persistence.EventStore.readCursor(db.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        new String[0]), new persistence.CursorCallback(store, map, builder, 2));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
        default: {
            // Deletes events older than the allowed age and records them as dropped.
            long cutoff = store.clock.getTime() - store.config.maxEventAge;
            SQLiteDatabase db = store.getDatabase();
            db.beginTransaction();
            try {
                String[] args = new String[] { String.valueOf(cutoff) };
                Cursor cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args);
                try {
                    while (cursor.moveToNext()) {
                        // Drops are recorded per transport_name before the delete, inside the same
                        // transaction, so counts and deletions roll back together.
                        store.recordDropped(cursor.getInt(0), metrics.DropReason.MESSAGE_TOO_OLD, cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
                // The same bound argument serves both statements, so the rows deleted match the
                // rows counted. The deleted row count is returned.
                int deleted = db.delete("events", "timestamp_ms < ?", args);
                db.setTransactionSuccessful();
                return deleted;
            } finally {
                db.endTransaction();
            }
        }
        }
    }
}
