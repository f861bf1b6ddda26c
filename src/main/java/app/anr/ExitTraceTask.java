/*
 * Reads the trace attached to one ApplicationExitInfo and returns it as a small JSON string. It
 * uses AnrTraceParser's protobuf parser when nativeFormat is set and its text parser otherwise,
 * both bound by one shared deadline.
 */
package app.anr;

import android.app.ApplicationExitInfo;

import java.io.InputStream;
import java.util.concurrent.Callable;

public final class ExitTraceTask implements Callable {
    public final ApplicationExitInfo exitInfo;
    public final boolean nativeFormat;

    public ExitTraceTask(ApplicationExitInfo exitInfo, boolean nativeFormat) {
        this.exitInfo = exitInfo;
        this.nativeFormat = nativeFormat;
    }

    @Override
    public final Object call() {
        try {
            // 250000000 ns is 250 ms, and the clock starts before the stream is opened, so
            // opening, reading and parsing all share one budget.
            long deadlineNanos = System.nanoTime() + 250000000L;
            
            try (InputStream input = this.exitInfo.getTraceInputStream()) {
                if (input == null) {
                    return AnrTraceParser.errorJson("missing");
                }
                byte[] bytes = AnrTraceParser.readStreamWithLimit(input, deadlineNanos);
                return this.nativeFormat
                        ? AnrTraceParser.parseProtoTrace(bytes, deadlineNanos)
                        : AnrTraceParser.parseTextTrace(bytes, deadlineNanos, this.exitInfo.getPid());
            } catch (Exception e) {
                return AnrTraceParser.errorJson("unreadable");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased at runtime, so the caught Throwable leaves call() unchanged, checked
     * or not, without wrapping and without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
