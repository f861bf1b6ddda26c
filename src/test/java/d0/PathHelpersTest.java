/*
 * Checks how b_2 maps a content URI to a file under a registered root, using one temporary
 * directory as the only root. Also checks equality, hash, text form and empty-id rejection for
 * c_2.
 */
package d0;

import static org.junit.Assert.*;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathHelpersTest {
    @Test
    public void contentUriMapsToAFileUnderItsRoot() throws Exception {
        File root = Files.createTempDirectory("files").toFile().getCanonicalFile();
        b_2 paths = new b_2("provider");
        paths.b.put("files", root);
        // The first path segment picks the root by name and %20 decodes to a space. An
        // unregistered segment gives null, and a path that climbs out of the root throws.
        assertEquals(new File(root, "sub/a b.txt"), paths.b(Uri.parse("content://app.files/files/sub/a%20b.txt")));
        assertNull(paths.b(Uri.parse("content://app.files/cache/a.txt")));
        assertThrows(SecurityException.class, () -> paths.b(Uri.parse("content://app.files/files/../../etc/passwd")));
        // A trailing slash on the first argument is ignored, but a sibling whose name only starts
        // with the same text does not count as inside.
        assertTrue(b_2.a("/data/app/", "/data/app"));
        assertFalse(b_2.a("/data/app2/x", "/data/app"));
    }

    @Test
    public void locusIdComparesByIdAndRefusesAnEmptyOne() {
        assertEquals(new c_2("abc"), new c_2("abc"));
        assertEquals(new c_2("abc").hashCode(), new c_2("abc").hashCode());
        assertNotEquals(new c_2("abc"), new c_2("abd"));
        assertEquals("LocusIdCompat[3_chars]", new c_2("abc").toString());
        assertThrows(NullPointerException.class, () -> new c_2(""));
    }
}
