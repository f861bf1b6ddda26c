/*
 * Tests NativeTouchPlugin's window hook and polling in Robolectric activities. Events go into the
 * hooked Window.Callback, and pollInto() returns how many pointers it wrote to snapshotBuffer, six
 * floats each. The asserted rows read as pointer id, x, y, the x and y movement since the last
 * poll, and a phase code. The tests assert codes 1 to 5 but do not name them. The plugin's state
 * is static, so each test first sends a cancel and polls once to clear what an earlier test left.
 */
package com.elvilin.input;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTouchPluginTest {
    /**
     * Counts the events that reach the activity, so the test can check that the hook still
     * forwards each one.
     */
    public static class TouchActivity extends Activity {
        int touches;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            touches++;
            return true;
        }
    }

    /**
     * Each row is {id, x, y}, and every event gets the current uptime. When an action applies to a
     * pointer by index, the caller must fold that index into action.
     */
    static MotionEvent event(int action, float[][] pointers) {
        PointerProperties[] properties = new PointerProperties[pointers.length];
        PointerCoords[] coords = new PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = (int) pointers[i][0];
            coords[i] = new PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Copies only the rows just reported, six floats per pointer, so a stale tail of the shared
     * buffer is never compared.
     */
    static float[] poll(int expected) {
        assertEquals(expected, NativeTouchPlugin.pollInto());
        return Arrays.copyOf(NativeTouchPlugin.snapshotBuffer, expected * 6);
    }

    @Test
    public void initializeHooksTheWindowAndTracksTouches() {
        TouchActivity activity = Robolectric.buildActivity(TouchActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        NativeTouchPlugin.initialize();
        assertTrue(Proxy.isProxyClass(activity.getWindow().getCallback().getClass()));
        activity.getWindow().getCallback().dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, new float[][] { { 0, 0, 0 } }));
        NativeTouchPlugin.pollInto();
        // The hooked callback returns the activity's own result. touches reaching 2 shows that the
        // cancel and this down were both forwarded.
        assertTrue(activity.getWindow().getCallback().dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] { { 0, 10, 20 } })));
        assertEquals(2, activity.touches);
        assertArrayEquals(new float[] { 0, 10, 20, 0, 0, 1 }, poll(1), 0f);
        activity.getWindow().getCallback().dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[][] { { 0, 13, 24 } }));
        // An up at 13,24 after a down at 10,20 gives deltas 3 and 4 with phase 3. The next poll
        // reports nothing, because the lifted pointer is gone.
        assertArrayEquals(new float[] { 0, 13, 24, 3, 4, 3 }, poll(1), 0f);
        assertEquals(0, NativeTouchPlugin.pollInto());
        assertEquals(3, activity.touches);
    }

    @Test
    public void pollReportsPhasesAndDeltas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeTouchPlugin.installTouchHook(activity);
        android.view.Window.Callback window = activity.getWindow().getCallback();
        window.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, new float[][] { { 0, 0, 0 } }));
        NativeTouchPlugin.pollInto();

        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] { { 0, 10, 20 } }));
        poll(1);
        MotionEvent move = event(MotionEvent.ACTION_MOVE, new float[][] { { 0, 12, 20 } });
        // The batched samples are history added to the move. The row shows only the final 20,20,
        // and its delta of 10,0 is measured from the last polled 10,20, not from any batch step.
        move.addBatch(SystemClock.uptimeMillis(), 15, 21, 1f, 1f, 0);
        move.addBatch(SystemClock.uptimeMillis(), 20, 20, 1f, 1f, 0);
        window.dispatchTouchEvent(move);
        assertArrayEquals(new float[] { 0, 20, 20, 10, 0, 2 }, poll(1), 0f);
        // A poll with no new event reports the pointer again at phase 5 with zero deltas.
        assertArrayEquals(new float[] { 0, 20, 20, 0, 0, 5 }, poll(1), 0f);

        // Only the pointer at index 1 (id 1) goes down here, and id 12 never shows up in a poll.
        // The pointer-up without an index shift lifts pointer 0, which moved 1 px from 20,20.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new float[][] { { 0, 20, 20 }, { 1, 50, 60 }, { 12, 1, 1 } }));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, new float[][] { { 0, 21, 20 }, { 1, 50, 60 } }));
        assertArrayEquals(new float[] { 0, 21, 20, 1, 0, 3, 1, 50, 60, 0, 0, 1 }, poll(2), 0f);

        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] { { 0, 5, 5 } }));
        // A fresh down that no longer lists pointer 1 makes pointer 1 report phase 4 at its last
        // position.
        assertArrayEquals(new float[] { 0, 5, 5, 0, 0, 1, 1, 50, 60, 0, 0, 4 }, poll(2), 0f);
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][] { { 0, 5, 5 }, { 3, 7, 8 }, { 11, 1, 1 } }));
        // Id 3 appears as a new pointer with phase 1. Id 11 in the same move is not among the two
        // rows returned.
        assertArrayEquals(new float[] { 0, 5, 5, 0, 0, 5, 3, 7, 8, 0, 0, 1 }, poll(2), 0f);
    }
}
