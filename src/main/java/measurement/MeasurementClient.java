/*
 * Picks a measurement backend for the running device and wraps it in a MeasurementClientImpl, or
 * returns null when none is available. Subclasses expose the status query and source and trigger
 * registration as AsyncResult values. obtain first logs the detected ad services version. It then
 * prefers the platform MeasurementManager and falls back to a reflective loader on SDK 31 and 32.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.InputEvent;

import adservices.MeasurementApi;
import adservices.MeasurementManagerWrapper;
import adservices.ReflectiveMeasurementApi;
import adservicesinfo.AdServicesVersion;
import adservicesinfo.SdkExtensionVersion;
import futures.AsyncResult;

public abstract class MeasurementClient {

    public abstract AsyncResult getMeasurementApiStatus();

    public abstract AsyncResult registerSource(Uri uri, InputEvent inputEvent);

    public abstract AsyncResult registerTrigger(Uri uri);

    public static final MeasurementClientImpl obtain(Context context) {
        // Throws NullPointerException right away when context is null.
        context.getClass();
        StringBuilder sb = new StringBuilder("AdServicesInfo.version=");
        int sdkVersion = Build.VERSION.SDK_INT;
        // The ad services version is only queried on SDK 33 and up; older devices report 0.
        int adVersion = sdkVersion >= 33 ? AdServicesVersion.INSTANCE.getVersion() : 0;
        sb.append(adVersion);
        Log.d("MeasurementManager", sb.toString());
        int API;
        MeasurementApi client = null;
        if (sdkVersion >= 33) {
            API = AdServicesVersion.INSTANCE.getVersion();
        } else {
            API = 0;
        }
        // Example: a device on SDK 34 reporting version 4 fails this test and, not being on SDK 31
        // or 32, also skips the fallback, so obtain returns null.
        if (API >= 5) {
            Object systemService = context.getSystemService(MeasurementManager.class);
            systemService.getClass();
            client = new MeasurementManagerWrapper((MeasurementManager) systemService);
        } else if ((sdkVersion == 31 || sdkVersion == 32 ? SdkExtensionVersion.INSTANCE.getVersion() : 0) >= 9) {
            // A missing ad services library shows up here as NoClassDefFoundError. It is logged
            // with the extension version and leaves client null rather than failing obtain.
            ReflectiveMeasurementApi api = new ReflectiveMeasurementApi(context, 0);
            try {
                client = (MeasurementApi) api.invoke(context);
            } catch (NoClassDefFoundError err) {
                StringBuilder sb2 = new StringBuilder("Unable to find adservices code, check manifest for uses-library tag, versionS=");
                int sdkVersion2 = Build.VERSION.SDK_INT;
                int sdkExtVersion = 0;
                if (sdkVersion2 == 31 || sdkVersion2 == 32) {
                    sdkExtVersion = SdkExtensionVersion.INSTANCE.getVersion();
                }
                sb2.append(sdkExtVersion);
                String msg = sb2.toString();
                Log.d("MeasurementManager", msg);
            }
        }
        if (client != null) {
            return new MeasurementClientImpl(client);
        }
        return null;
    }
}
