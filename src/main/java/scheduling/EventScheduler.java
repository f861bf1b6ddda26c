/*
 * Schedules events on the backends registered by name. Scheduled events are kept per target; the
 * guard makes the writes to them one at a time.
 */
package scheduling;

import backends.Backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import transport.EventTarget;
import transport.PendingEvent;

public class EventScheduler {
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());

    public final Map<String, Backend> backendRegistry = new ConcurrentHashMap<>();
    public final SynchronizationGuard guard = new SynchronizationGuard();
    // Written only through the guard.
    public final Map<EventTarget, List<PendingEvent>> scheduled = new HashMap<>();
}
