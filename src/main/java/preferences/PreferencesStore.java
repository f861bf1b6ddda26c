/*
 * Holds preference values by key; a key may be stored with a null value.
 */
package preferences;

import java.util.HashMap;
import java.util.Map;

public final class PreferencesStore {
    public final Map<PreferenceKey, Object> values = new HashMap<>();
}
