/*
 * Chooses how ad measurement is reached on this device and hides the choice behind three calls
 * that each return a k5.c_2.
 */
package d1;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.InputEvent;

import f1.d_2;

public abstract class c_2 {
    private static final String TAG = "MeasurementManager";

    /**
     * Returns null when neither path applies, so callers must handle a missing measurement
     * service.
     */
    public static final b_2 a(Context context) {
        context.getClass();
        StringBuilder builder = new StringBuilder("AdServicesInfo.version=");
        int sdkInt = Build.VERSION.SDK_INT;
        b1.b_2 adServicesVersion = b1.b_2.a;
        // Below API 33 the version is taken as 0, so that first path is never chosen.
        builder.append(sdkInt >= 33 ? adServicesVersion.a() : 0);
        Log.d(TAG, builder.toString());
        d_2 measurement = null;
        if ((sdkInt >= 33 ? adServicesVersion.a() : 0) >= 5) {
            Object systemService = context.getSystemService(MeasurementManager.class);
            // Fails at once if the system has no such service, rather than storing null.
            systemService.getClass();
            measurement = new f1.c_2((MeasurementManager) systemService);
        } else {
            b1.a_2 extensionVersion = b1.a_2.a;
            // Only API 31 and 32 read the extension version; e.g. on API 30 it counts as 0, so no
            // lookup is tried.
            if ((sdkInt == 31 || sdkInt == 32 ? extensionVersion.a() : 0) >= 9) {
                f1.b_2 serviceLookup = new f1.b_2(context, 0);
                try {
                    measurement = (d_2) serviceLookup.invoke(context);
                } catch (NoClassDefFoundError e) {
                    StringBuilder message = new StringBuilder("Unable to find adservices code, check manifest for uses-library tag, versionS=");
                    int currentSdk = Build.VERSION.SDK_INT;
                    Log.d(TAG, message.append(currentSdk == 31 || currentSdk == 32 ? extensionVersion.a() : 0).toString());
                }
            }
        }
        if (measurement != null) {
            return new b_2(measurement);
        }
        return null;
    }

    public abstract k5.c_2 b();

    public abstract k5.c_2 c(Uri uri, InputEvent inputEvent);

    public abstract k5.c_2 d(Uri uri);
}
