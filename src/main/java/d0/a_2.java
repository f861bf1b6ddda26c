/*
 * Maps a content URI to the file it names.
 */
package d0;

import android.net.Uri;

import java.io.File;

public interface a_2 {
    File b(Uri uri);
}
