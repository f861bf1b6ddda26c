/*
 * The Cache-Control directives that cacheability depends on.
 */
package cache;

public final class CacheControl {
    public final boolean noStore;
    /** -1 when the header gives no max-age. */
    public final int maxAgeSeconds;
    public final boolean isPublic;
    public final boolean isPrivate;

    public CacheControl(boolean noStore, int maxAgeSeconds, boolean isPublic, boolean isPrivate) {
        this.noStore = noStore;
        this.maxAgeSeconds = maxAgeSeconds;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
    }
}
