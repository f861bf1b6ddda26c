/*
 * Reads the Cache-Control header, e.g. "public, max-age=60", into its directives.
 */
package cache;

import java.util.Locale;
import java.util.Map;

public final class CacheControlParser {
    public static CacheControl parse(Map<String, String> headers) {
        boolean noStore = false;
        int maxAgeSeconds = -1;
        boolean isPublic = false;
        boolean isPrivate = false;
        // Matches the header name in any case, and every matching entry adds to the same
        // directives.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (!"Cache-Control".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                continue;
            }
            // For example, "public, max-age=60" splits into "public" and " max-age=60"; the second
            // has the name max-age and the value "60", which gives 60.
            for (String directive : header.getValue().split(",")) {
                int equals = directive.indexOf('=');
                String name = (equals < 0 ? directive : directive.substring(0, equals)).trim().toLowerCase(Locale.ROOT);
                // Quotes are removed, so max-age="60" also reads as 60; a directive without '='
                // gets an empty value.
                String value = equals < 0 ? "" : directive.substring(equals + 1).trim().replace("\"", "");
                switch (name) {
                    case "no-store":
                        noStore = true;
                        break;
                    case "public":
                        isPublic = true;
                        break;
                    case "private":
                        isPrivate = true;
                        break;
                    case "max-age":
                        try {
                            // Values above int range are capped rather than dropped.
                            maxAgeSeconds = (int) Math.min(Long.parseLong(value), Integer.MAX_VALUE);
                        } catch (NumberFormatException e) {
                            // A max-age that does not parse resets the value to -1, even if an
                            // earlier max-age had set it; whichever max-age comes last wins.
                            maxAgeSeconds = -1;
                        }
                        break;
                    // Other directives, such as no-cache, have no effect on the result.
                    default:
                        break;
                }
            }
        }
        return new CacheControl(noStore, maxAgeSeconds, isPublic, isPrivate);
    }
}
