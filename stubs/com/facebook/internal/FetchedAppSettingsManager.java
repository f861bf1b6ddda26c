// Stand-in for the Facebook SDK's app settings query: it logs the query and fetches nothing.
package com.facebook.internal;

import android.util.Log;

public final class FetchedAppSettingsManager {
    public static FetchedAppSettings queryAppSettings(String applicationId, boolean forceRequery) {
        Log.i("FetchedAppSettingsManager", "queryAppSettings(" + applicationId + ", " + forceRequery + ")");
        return null;
    }
}
