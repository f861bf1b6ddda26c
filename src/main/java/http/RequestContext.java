/*
 * An outgoing HTTP request's headers, whose names match without regard to case, and its
 * Cache-Control directives once they have been parsed.
 */
package http;

import cache.CacheControl;

import java.util.Map;
import java.util.TreeMap;

public final class RequestContext {
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public CacheControl lazyCacheControl;

    public RequestContext(Map<String, String> headers) {
        this.headers.putAll(headers);
    }
}
