/*
 * Plays vibration patterns registered under integer keys on the device's default vibrator. The
 * constructor builds three base effects according to the API level; register turns primitive codes
 * into a timeline of absolute offsets, and play runs the effects at offset zero at once and posts
 * the rest to a main-thread handler, tagged with the current generation. Suspending bumps the
 * generation, drops posted callbacks and cancels vibration. Instances start suspended, so play
 * does nothing until setSuspended(false) is called.
 */
package com.dalsafen.core.vibrations;

import callbacks.CallbackRunnable;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.m_2;

import com.unity3d.player.h1_2;

import haptics.HapticEffect;
import haptics.HapticPattern;

import java.util.ArrayList;

public final class CoreVibrations {
	public final Object vibrationAttributes;
	public final HapticEffect tickEffect;
	public final HapticEffect clickEffect;
	public final HapticEffect heavyClickEffect;

	public final Vibrator vibrator;
	public final boolean vibratorAvailable;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final SparseArray patterns = new SparseArray();

	public boolean suspended = true;

	/**
	 * Incremented by each play and each suspend; delayed callbacks are given the value current
	 * when they were posted.
	 */
	public int generation;
	public int lastPriority;
	/**
	 * Together with lastPriority, this makes a non-forced play of equal or lower priority a no-op
	 * until this uptime has passed.
	 */
	public long suppressUntilMillis;

	public CoreVibrations(Context context) {
		Vibrator appVibrator;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			VibratorManager vibratorManager = (VibratorManager)context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
			appVibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
		} 
		else {
			appVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator = appVibrator;
		vibratorAvailable = vibrator != null && vibrator.hasVibrator();
		// Null before Android 13, which makes playEffect use the overload without attributes.
		vibrationAttributes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? m_2.l() : null;
		tickEffect = createEffect(VibrationEffect.EFFECT_TICK, 10L, 30L);
		clickEffect = createEffect(VibrationEffect.EFFECT_CLICK, 20L, 30L);
		heavyClickEffect = createEffect(VibrationEffect.EFFECT_HEAVY_CLICK, 30L, 40L);
	}

	/**
	 * From Q on, a predefined effect lasting priorityDurationMillis is used; from O, the result of
	 * h1_2.c is used; below O, timings {0, duration} mean no delay and then one vibration of that
	 * length.
	 */
	public static HapticEffect createEffect(int predefined, long durationMillis, long priorityDurationMillis) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return new HapticEffect(VibrationEffect.createPredefined(predefined), null, priorityDurationMillis);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new HapticEffect(h1_2.c(durationMillis), null, durationMillis);
		}
		return new HapticEffect(null, new long[]{ 0L, durationMillis }, durationMillis);
	}

	public synchronized void dispose() {
		setSuspended(true);
		patterns.clear();
	}

	public boolean hasVibrator() {
		return vibratorAvailable;
	}
	
	public final void playEffect(HapticEffect effect) {
		try {
			if (effect.effect == null) {
				// A repeat index of -1 plays the timings once.
				vibrator.vibrate(effect.timings, -1);
			} 
			else if (vibrationAttributes != null) {
				vibrator.vibrate((VibrationEffect)effect.effect, (VibrationAttributes)vibrationAttributes);
			} 
			else {
				vibrator.vibrate((VibrationEffect)effect.effect);
			}
		} 
		catch (RuntimeException exception) {
			// Failures are only logged, so one failing effect does not stop the others in play's
			// loop.
			Log.e("CoreVibrations", "Vibrate failed", exception);
		}
	}
	
	public synchronized void play(int key, boolean force) {
		HapticPattern pattern = (HapticPattern)patterns.get(key);
		if (pattern != null && !suspended && vibratorAvailable) {
			long now = SystemClock.uptimeMillis();
			// If a priority-1 pattern plays at uptime 1000 with a 200 ms duration, a priority-1
			// play at 1100 is dropped, while a priority-2 or forced play still runs.
			if (!force && now < suppressUntilMillis && pattern.priority <= lastPriority) {
				return;
			}

			lastPriority = pattern.priority;
			suppressUntilMillis = now + pattern.durationMillis;
			int generation = ++this.generation;
			for (int index = 0; index < pattern.effects.length; index++) {
				HapticEffect effect = pattern.effects[index];
				long offsetMillis = pattern.offsets[index];
				if (offsetMillis == 0L) {
					playEffect(effect);
				} 
				else {
					handler.postDelayed(new CallbackRunnable(this, generation, 3, effect), offsetMillis);
				}
			}
		}
	}

	/**
	 * Offsets are relative to the previous primitive and are summed, and offsetsMillis must be at
	 * least as long as primitives. For {0, 2} with {0, 50} the result is a tick at 0 and clicks at
	 * 50 and 160, with priority 2. Registering a key again replaces its pattern.
	 */
	public synchronized void register(int key, int[] primitives, int[] offsetsMillis) {
		ArrayList offsets = new ArrayList();
		ArrayList effects = new ArrayList();
		long currentOffset = 0L;
		int priority = 0;
		for (int index = 0; index < primitives.length; index++) {
			currentOffset += offsetsMillis[index];
			// Priority is the highest primitive code, never below 0.
			priority = Math.max(priority, primitives[index]);
			switch (primitives[index]) {
			case 0:
				offsets.add(currentOffset);
				effects.add(tickEffect);
				break;
			case 1:
				offsets.add(currentOffset);
				effects.add(heavyClickEffect);
				break;
			case 2:
				offsets.add(currentOffset);
				effects.add(clickEffect);
				offsets.add(currentOffset + 110L);
				effects.add(clickEffect);
				break;
			default:
				offsets.add(currentOffset);
				effects.add(heavyClickEffect);
				offsets.add(currentOffset + 160L);
				effects.add(clickEffect);
				offsets.add(currentOffset + 320L);
				effects.add(clickEffect);
			}
		}

		patterns.put(key, new HapticPattern(offsets, effects, priority));
	}
	
	public synchronized void setSuspended(boolean value) {
		suspended = value;
		if (value) {
			// A new generation and emptied handler queue mean nothing posted before the suspend
			// can still run; resuming only clears the flag.
			++generation;
			suppressUntilMillis = 0L;
			handler.removeCallbacksAndMessages(null);
			if (vibratorAvailable) {
				try {
					vibrator.cancel();
				} 
				catch (RuntimeException exception) {
					Log.e("CoreVibrations", "Cancel failed", exception);
				}
			}
		}
	}
}
