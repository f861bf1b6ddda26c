/*
 * Where an event goes: the name of the backend that takes it.
 */
package transport;

public final class EventTarget {
    public final String backendName;

    public EventTarget(String backendName) {
        this.backendName = backendName;
    }
}
