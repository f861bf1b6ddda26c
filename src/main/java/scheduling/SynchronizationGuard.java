/*
 * Runs guarded work one piece at a time.
 */
package scheduling;

public final class SynchronizationGuard {
    public synchronized void runGuarded(Runnable work) {
        work.run();
    }
}
