/*
 * Fills the rule cache from the AAM rules JSON: each key names a rule object.
 */
package appstate;

import java.util.Iterator;

import matching.RuleCache;

import org.json.JSONObject;

public final class MatchingRules {
    public static void update(JSONObject rules) {
        final Iterator<String> keys = rules.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final JSONObject rule = rules.optJSONObject(key);
            // A value that is not an object is no rule.
            if (rule != null) {
                RuleCache.getRules().put(key, rule);
            }
        }
    }
}
