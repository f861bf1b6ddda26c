/*
 * Stand-in for androidx.core's FileProvider: only the path helper that d0.b_2 calls.
 */
package androidx.core.content;

public class FileProvider {
    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
