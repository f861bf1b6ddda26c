/*
 * An event waiting to be sent: its payload and the metadata that travels with it.
 */
package transport;

import java.util.Map;

public final class PendingEvent {
    public final String payload;
    public final Map<String, String> metadata;

    public PendingEvent(String payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }
}
