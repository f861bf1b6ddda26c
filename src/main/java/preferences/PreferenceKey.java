/*
 * Names one stored preference; equal names are the same key.
 */
package preferences;

public record PreferenceKey(String name) {
}
