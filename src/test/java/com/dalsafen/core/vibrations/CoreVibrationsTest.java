/*
 * Drives CoreVibrations against Robolectric's shadow vibrator and main looper. setUp registers two
 * patterns, and each test plays them and checks two things: whether a vibration started, and when
 * the next delayed step falls due. Later steps of a pattern are posted looper tasks, so the tests
 * step or idle the looper by hand. vibrated() reads the flag and then drains the looper, so the
 * next check starts with the vibrator stopped.
 */
package com.dalsafen.core.vibrations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.Vibrator;
import android.os.VibratorManager;


import callbacks.CallbackRunnable;

import haptics.HapticPattern;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class CoreVibrationsTest {
    Vibrator vibrator;
    ShadowVibrator shadow;
    CoreVibrations vibrations;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        vibrator = ((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator();
        shadow = shadowOf(vibrator);
        shadow.setHasVibrator(true);
        vibrations = new CoreVibrations(context);
        // The second array's 50 matches the 50 ms delay to the next step that
        // playsAPatternAtItsOffsets asserts for pattern 1; pattern 2 has a single step.
        vibrations.register(1, new int[] { 0, 2 }, new int[] { 0, 50 });
        vibrations.register(2, new int[] { 1 }, new int[] { 0 });
    }

    // Robolectric records a predefined effect without its id: a call shows as vibrating until the
    // looper runs its stop task.
    boolean vibrated() {
        boolean vibrating = shadow.isVibrating();
        shadowOf(Looper.getMainLooper()).idle();
        return vibrating;
    }

    @Test
    public void playsAPatternAtItsOffsets() {
        assertTrue(vibrations.hasVibrator());
        // A new CoreVibrations starts suspended, so this play gives no vibration until
        // setSuspended(false) is called.
        vibrations.play(1, false);
        assertFalse(vibrated());
        vibrations.setSuspended(false);
        vibrations.play(1, false);
        assertTrue(vibrated());
        assertEquals(VibrationAttributes.USAGE_TOUCH, ((VibrationAttributes) shadow.getVibrationAttributesFromLastVibration()).getUsage());
        // The delay is the next task's due time minus the current uptime.
        assertEquals(Duration.ofMillis(50), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(vibrated());
        // After the 50 ms step runs, the test expects another task 110 ms ahead and a stored
        // pattern duration of 190 ms.
        assertEquals(Duration.ofMillis(110), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
        assertEquals(190L, ((HapticPattern) vibrations.patterns.get(1)).durationMillis);
    }

    @Test
    public void priorityWindowDropsLowerPatternsUnlessForced() {
        vibrations.setSuspended(false);
        vibrations.play(1, false);
        assertTrue(vibrated());
        // Pattern 2 arrives while pattern 1 is still inside its window, so an unforced play is
        // dropped and a forced one goes through.
        vibrations.play(2, false);
        assertFalse(vibrated());
        vibrations.play(2, true);
        assertTrue(vibrated());
        // The window that pattern 2 just opened does not hold back pattern 1.
        vibrations.play(1, false);
        assertTrue(vibrated());
        // Advancing one second outlasts the 190 ms pattern, so an unforced pattern 2 plays again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        vibrations.play(2, false);
        assertTrue(vibrated());
    }

    @Test
    public void suspendingAndDisposingCancelDelayedEffects() {
        vibrations.setSuspended(false);
        vibrations.play(1, false);
        vibrated();
        // Suspending both cancels the running vibration and removes every pending step, so the
        // looper reports no next task (Duration.ZERO).
        vibrations.setSuspended(true);
        assertTrue(shadow.isCancelled());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // A callback that carries the current generation still plays nothing while suspended.
        new CallbackRunnable(vibrations, vibrations.generation, 3, vibrations.clickEffect).run();
        assertFalse(vibrated());

        vibrations.setSuspended(false);
        vibrations.play(1, false);
        vibrated();
        // After resuming, a callback that carries an older generation is ignored, so a step posted
        // before a cancel cannot fire later.
        new CallbackRunnable(vibrations, vibrations.generation - 1, 3, vibrations.clickEffect).run();
        assertFalse(vibrated());
        // After dispose, even a forced play with suspension lifted gives no vibration.
        vibrations.dispose();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        vibrations.setSuspended(false);
        vibrations.play(1, true);
        assertFalse(vibrated());
    }
}
