/*
 * Runs on the UI thread: mode 1 installs the touch hook on the activity's window.
 */
package c0;

import android.app.Activity;

import com.elvilin.input.NativeTouchPlugin;

public final class a_2 implements Runnable {
    public final Activity a;
    public final int b;

    public a_2(Activity activity, int mode) {
        this.a = activity;
        this.b = mode;
    }

    @Override
    public final void run() {
        NativeTouchPlugin.installTouchHook(a);
    }
}
