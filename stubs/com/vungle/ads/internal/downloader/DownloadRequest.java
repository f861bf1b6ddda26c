/* Stand-in for an ad SDK download request: a type that TaggedTaskRunnable hands on; no members here. */
package com.vungle.ads.internal.downloader;

public class DownloadRequest {
}
