/*
 * A received HTTP response: its status code and headers, whose names match without regard to case.
 */
package http;

import cache.CacheControl;
import cache.CacheControlParser;

import java.util.Map;
import java.util.TreeMap;

public final class HttpResponse {
    public final int code;
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpResponse(int code, Map<String, String> headers) {
        this.code = code;
        this.headers.putAll(headers);
    }

    public CacheControl cacheControl() {
        return CacheControlParser.parse(headers);
    }
}
