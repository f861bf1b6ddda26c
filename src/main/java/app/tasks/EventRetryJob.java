/*
 * One class with two roles, fixed by its constructor. Mode 0 is GuardedWork for an uploader: it
 * counts one upload attempt on a batch of events and sets the next request time. Mode 1 and other
 * modes are schedule actions that submit a Runnable or Callable to a DelegatingScheduler's
 * scheduledExecutor. The fields are Objects cast per role: when scheduling, items is the task and
 * deadline the TimeUnit; in execute, items holds the persisted events and deadline the
 * TransportKey.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Schedules delayed work on a {@link executor.DelegatingScheduler}, or marks upload attempts
 * on stored events.
 */
public final class EventRetryJob implements sync.GuardedWork, executor.ScheduleAction {
    public final int mode;
    public final Object owner;
    public final Object items;
    public final Object deadline;
    /**
     * In execute it is added to the clock to give the next allowed request time. When scheduling
     * it is the executor delay, in the unit held in deadline.
     */
    public final long delayMs;

    public EventRetryJob(EventUploader owner, Iterable items, transport.TransportKey deadline, long delayMs) {
        this.mode = 0;
        this.owner = owner;
        this.items = items;
        this.deadline = deadline;
        this.delayMs = delayMs;
    }

    @Override
    public ScheduledFuture schedule(org.chromium.net.b_2 request) {
        switch (mode) {
        case 1: {
            executor.DelegatingScheduler scheduler = (executor.DelegatingScheduler) owner;
            Runnable action = (Runnable) this.items;
            TimeUnit unit = (TimeUnit) deadline;
            // Mode 1 wraps the Runnable in a ScheduledRunnable with the request and 1. Other modes
            // wrap the Callable in a ScheduledCallable.
            return scheduler.scheduledExecutor.schedule(new executor.ScheduledRunnable(scheduler, action, request, 1), delayMs, unit);
        }
        default: {
            executor.DelegatingScheduler scheduler = (executor.DelegatingScheduler) owner;
            Callable task = (Callable) this.items;
            TimeUnit unit = (TimeUnit) deadline;
            return scheduler.scheduledExecutor.schedule(new executor.ScheduledCallable(scheduler, task, request), delayMs, unit);
        }
        }
    }

    /**
     * Increments the retry counter of the given events in one transaction and drops any rows
     * that have hit the max-retry threshold, then saves the next allowed time for the
     * transport context.
     */
    @Override
    public Object execute() {
        EventUploader outer = (EventUploader) owner;
        Iterable persistedEvents = (Iterable) items;
        transport.TransportKey transportContext = (transport.TransportKey) deadline;
        persistence.EventStore store = (persistence.EventStore) outer.eventStore;
        // An empty batch skips the update and delete, but the next request time is still recorded
        // below.
        if (persistedEvents.iterator().hasNext()) {
            String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in "
                    .concat(persistence.EventStore.toIdList(persistedEvents));
            SQLiteDatabase db = store.getDatabase();
            db.beginTransaction();
            try {
                db.compileStatement(sql).execute();
                Cursor cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                        null);
                try {
                    while (cursor.moveToNext()) {
                        store.recordDropped(cursor.getInt(0), metrics.DropReason.MAX_RETRIES_REACHED, cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
                // Uses the same threshold as the count above and runs in the same transaction, so
                // only the counted rows are deleted.
                db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Example: clock 50,000 and delayMs 30,000 store 80,000 for the transport context. This
        // runs in a separate transaction from the attempt update.
        long nextTimestamp = ((time.TimeSource) outer.clock).getTime() + delayMs;
        store.inTransaction(new persistence.NextRequestUpdate(nextTimestamp, transportContext));
        return null;
    }

    public EventRetryJob(executor.DelegatingScheduler owner, Object items, long delayMs, TimeUnit unit, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
        this.delayMs = delayMs;
        // The TimeUnit is kept in deadline, where the schedule method reads it.
        deadline = unit;
    }
}
