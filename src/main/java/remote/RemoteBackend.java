/*
 * A backend that sends events to a remote endpoint; before an event is scheduled for it, decorate
 * adds the backend's own metadata to the event's.
 */
package remote;

import backends.Backend;

import java.util.HashMap;
import java.util.Map;

import transport.PendingEvent;

public class RemoteBackend implements Backend {
    public final Map<String, String> metadata;

    public RemoteBackend(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public PendingEvent decorate(PendingEvent event) {
        Map<String, String> decorated = new HashMap<>(event.metadata);
        decorated.putAll(metadata);
        return new PendingEvent(event.payload, decorated);
    }
}
