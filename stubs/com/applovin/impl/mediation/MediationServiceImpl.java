/* Stand-in for the AppLovin SDK's mediation service: logs the call that it receives. */
package com.applovin.impl.mediation;

import android.app.Activity;
import android.util.Log;

import com.applovin.impl.g3_2;

import java.util.Map;

public class MediationServiceImpl {
    public static void c(MediationServiceImpl owner, g3_2 adapter, Map<?, ?> parameters, Map<?, ?> extras, Activity activity) {
        Log.i("MediationServiceImpl", "c(" + owner + ", " + adapter + ", " + parameters + ", " + extras + ", " + activity + ")");
    }
}
