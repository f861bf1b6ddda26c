/* Stand-in for an ad SDK download listener: only its nested type that TaggedTaskRunnable hands on. */
package com.vungle.ads.internal.downloader;

public interface AssetDownloadListener {
    class DownloadError {
    }
}
