/*
 * The AAM matching rules by name, filled by appstate.MatchingRules.
 */
package matching;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class RuleCache {
    private static final Map<String, JSONObject> rules = new ConcurrentHashMap<String, JSONObject>();

    public static Map<String, JSONObject> getRules() {
        return rules;
    }
}
