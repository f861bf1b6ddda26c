/*
 * Handed to the scheduling TaggedTaskRunnable with an event; the runnable tells it the outcome, a
 * null error when the event is scheduled.
 */
package callbacks;

public interface ScheduleCallback {
    void onSchedule(Exception error);
}
