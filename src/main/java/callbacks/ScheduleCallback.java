/*
 * Handed to the scheduling TaggedTaskRunnable with an event; the runnable does not call it.
 */
package callbacks;

public interface ScheduleCallback {
}
