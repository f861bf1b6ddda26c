/*
 * One app session: its start and end times, interruptions, the app that opened it, when it was
 * loaded from storage, and its id.
 */
package appstate;

import attribution.SourceApplication;

import java.util.UUID;

public final class SessionRecord {
    public final long startTime;
    public final long endTime;
    public int interruptionCount;
    public SourceApplication sourceApplication;
    public long loadTime;
    public UUID sessionId;

    public SessionRecord(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
