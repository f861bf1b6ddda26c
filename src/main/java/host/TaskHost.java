/*
 * The owner of a no-op DispatchTask (id 10); DispatchTask only takes it as a constructor argument.
 */
package host;

public final class TaskHost {
}
