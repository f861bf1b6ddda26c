/* Stand-in for the Vungle SDK's downloader. */
package com.vungle.ads.internal.downloader;

public interface Downloader {
}
