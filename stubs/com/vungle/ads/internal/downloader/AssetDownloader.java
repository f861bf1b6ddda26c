/* Stand-in for an ad SDK asset downloader: only the call that TaggedTaskRunnable makes, which logs itself. */
package com.vungle.ads.internal.downloader;

import android.util.Log;

public class AssetDownloader {
    public static void a(DownloadRequest request, AssetDownloader downloader, AssetDownloadListener listener) {
        Log.i("AssetDownloader", "a(" + request + ", " + downloader + ", " + listener + ")");
    }
}
