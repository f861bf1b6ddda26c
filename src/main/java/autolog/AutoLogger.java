/*
 * Logs each activity that the app resumes, once started and while enabled.
 */
package autolog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.z_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AutoLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * The one instance that start() registers and the callbacks run on.
     */
    public static final AutoLogger INSTANCE = new AutoLogger();
    // DispatchTask sets it before calling start(), so the callbacks are registered once.
    public static final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set by enable() and read on each resume, so only resumes after enable() are logged; earlier
     * ones are not replayed.
     */
    public static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    /**
     * Registers this instance with the Application behind z_2.a()'s application context; from then
     * on every activity resume in the app reaches the method below.
     */
    public void start() {
        ((Application)z_2.a().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (enabled) {
            Log.i("AutoLogger", "Resumed " + activity.getClass().getName());
        }
    }

    /**
     * Only resumes are logged; this callback and the ones below do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
