/* Stand-in for an ad SDK download callback: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.vungle.ads.internal.load;

import android.util.Log;
import com.vungle.ads.internal.downloader.AssetDownloadListener;
import com.vungle.ads.internal.downloader.DownloadRequest;

public class BaseAdLoader$assetDownloadListener$1 {
    public static void b(BaseAdLoader loader, DownloadRequest request, AssetDownloadListener.DownloadError error) {
        Log.i("BaseAdLoader$assetDownloadListener$1", "b(" + loader + ", " + request + ", " + error + ")");
    }
}
