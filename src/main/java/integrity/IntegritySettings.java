/*
 * Integrity checking switches, set by DispatchTask's id 19.
 */
package integrity;

public final class IntegritySettings {
    public static volatile boolean enabled;
    public static volatile boolean sampleEnabled;
}
