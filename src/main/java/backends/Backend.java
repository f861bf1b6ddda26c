/*
 * A transport backend, registered with the EventScheduler under its name.
 */
package backends;

public interface Backend {
}
