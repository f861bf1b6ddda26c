/*
 * Maps a content URI back to a file under a named root directory and refuses any path that
 * resolves outside that root.
 */
package d0;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class b_2 implements a_2 {
    public final HashMap b = new HashMap();
    public final String a;

    public b_2(String name) {
        this.a = name;
    }

    /**
     * Trailing slashes are trimmed, and the appended slash keeps root /data/app from matching
     * /data/app2.
     */
    public static boolean a(String path, String rootPath) {
        String trimmedPath = FileProvider.removeTrailingSlash(path);
        String trimmedRoot = FileProvider.removeTrailingSlash(rootPath);
        return trimmedPath.equals(trimmedRoot) || trimmedPath.startsWith(trimmedRoot + "/");
    }

    public final File b(Uri uri) {
        String encodedPath = uri.getEncodedPath();
        // The first path segment is the root's tag and the rest is the relative path; a path with
        // only one segment makes substring throw.
        int slashIndex = encodedPath.indexOf('/', 1);
        String tag = Uri.decode(encodedPath.substring(1, slashIndex));
        String relativePath = Uri.decode(encodedPath.substring(slashIndex + 1));
        File root = (File) this.b.get(tag);
        if (root == null) {
            com.facebook.unity.a_2.j(uri, "Unable to find configured root for ");
            return null;
        }
        File file = new File(root, relativePath);
        try {
            // Canonicalizing resolves ".." and links before the containment check, so "tag/../x"
            // is judged by its real location.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            com.facebook.unity.a_2.j(file, "Failed to resolve canonical path for ");
            return null;
        }
        if (a(file.getPath(), root.getPath())) {
            return file;
        }
        // A path that leaves its root throws, unlike a missing root or an I/O failure, which
        // return null.
        throw new SecurityException("Resolved path jumped beyond configured root");
    }
}
