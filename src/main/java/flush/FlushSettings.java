/*
 * How pending app events are flushed; in mode 2 DispatchTask's id 4 does not flush them.
 */
package flush;

public final class FlushSettings {
    public static volatile int flushMode;

    public static int getFlushMode() {
        return flushMode;
    }
}
