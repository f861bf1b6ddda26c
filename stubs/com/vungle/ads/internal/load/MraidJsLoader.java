/* Stand-in for the Vungle SDK's MRAID script loader: logs the call that it receives. */
package com.vungle.ads.internal.load;

import android.util.Log;

import com.vungle.ads.internal.downloader.Downloader;
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor;
import com.vungle.ads.internal.model.AdPayload;
import com.vungle.ads.internal.util.PathProvider;

public class MraidJsLoader {
    public interface DownloadResultListener {
    }

    public static void a(DownloadResultListener listener, AdPayload payload, PathProvider pathProvider,
            Downloader downloader, VungleThreadPoolExecutor executor) {
        Log.i("MraidJsLoader", "a(" + listener + ", " + payload + ", " + pathProvider + ", " + downloader + ", " + executor + ")");
    }
}
