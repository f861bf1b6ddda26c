/*
 * Does Unity's part for the plug-ins under Robolectric (the Android host): it calls them the way a
 * Unity script would and prints what each call returned and what Unity received. Not a test.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibratorManager;
import android.view.MotionEvent;
import android.view.Window;

import com.dalsafen.core.vibrations.CoreVibrations;
import com.elvilin.input.NativeTouchPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Example.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        vibrations(activity);
        touches(activity);
    }

    static void vibrations(Context context) {
        ShadowVibrator vibrator = shadowOf(((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator());
        CoreVibrations vibrations = new CoreVibrations(UnityPlayer.currentActivity);
        System.out.println("hasVibrator() = " + vibrations.hasVibrator());
        vibrations.register(1, new int[] { 0, 2 }, new int[] { 0, 50 });
        vibrations.register(2, new int[] { 3 }, new int[] { 0 });
        vibrations.setSuspended(false);
        for (int key = 1; key <= 2; key++) {
            long start = SystemClock.uptimeMillis();
            System.out.println("play(" + key + ", true)");
            vibrations.play(key, true);
            // Each effect reaches the vibrator at once or from the main looper at its offset.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            while (true) {
                if (vibrator.isVibrating()) {
                    VibrationAttributes attributes = (VibrationAttributes) vibrator.getVibrationAttributesFromLastVibration();
                    System.out.println("  vibrator received an effect at +" + (SystemClock.uptimeMillis() - start) + " ms, usage "
                            + VibrationAttributes.usageToString(attributes.getUsage()));
                }
                looper.idle();
                if (looper.getNextScheduledTaskTime().isZero()) {
                    break;
                }
                looper.runOneTask();
            }
        }
        vibrations.dispose();
    }

    static void touches(Activity activity) {
        NativeTouchPlugin.initialize();
        ShadowLooper.idleMainLooper();
        Window.Callback window = activity.getWindow().getCallback();
        long down = SystemClock.uptimeMillis();
        float[][] steps = { { MotionEvent.ACTION_DOWN, 100, 200 }, { MotionEvent.ACTION_MOVE, 130, 240 }, { MotionEvent.ACTION_UP, 135, 250 } };
        for (float[] step : steps) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], step[1], step[2], 0);
            window.dispatchTouchEvent(event);
            int count = NativeTouchPlugin.pollInto();
            System.out.println(MotionEvent.actionToString((int) step[0]) + " -> pollInto() = " + count + ", snapshot [id, x, y, dx, dy, phase] "
                    + Arrays.toString(Arrays.copyOf(NativeTouchPlugin.snapshotBuffer, count * 6)));
        }
    }
}
