/*
 * Tracks Android touch pointers from the activity window so a caller can poll them as a flat float
 * array. Touch events arrive through handleProxyCall, which records each MotionEvent before
 * forwarding the call to the original window callback. onTouchEvent and pollInto share
 * activePointers and snapshotBuffer under one lock, so the event thread and the polling thread
 * never interleave updates. Each poll reports every tracked pointer once, clears its accumulated
 * movement, and drops pointers that have ended or been canceled.
 */
package com.elvilin.input;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Tracks native Android touch input so Unity can poll it.
 */
public class NativeTouchPlugin {
	private static final int MAX_POINTERS = 10;
	/**
	 * Each pointer fills six slots in the snapshot: id, x, y, dx, dy, phase.
	 */
	private static final int FLOATS_PER_POINTER = 6;

	private static final int PHASE_BEGAN = 1;
	private static final int PHASE_MOVED = 2;
	private static final int PHASE_ENDED = 3;
	private static final int PHASE_CANCELED = 4;
	private static final int PHASE_STATIONARY = 5;

	/**
	 * Guards activePointers and the snapshotBuffer writes, shared between the event thread and the
	 * polling thread.
	 */
	private static final Object lock = new Object();
	private static final SparseArray<touch.PointerState> activePointers = new SparseArray<>(MAX_POINTERS);
	/**
	 * Sized for MAX_POINTERS entries; only ids 0 to 9 are ever stored, so a poll never writes past
	 * its end.
	 */
	public static final float[] snapshotBuffer = new float[MAX_POINTERS * FLOATS_PER_POINTER];
	private static volatile boolean initialized = false;

	public static Object invokeTouchProxy(Window.Callback target, Object proxy, Method method, Object[] args) {
		try {
			return handleProxyCall(target, proxy, method, args);
		} catch (Throwable t) {
			// The generic cast lets any Throwable, checked or not, leave without being wrapped or
			// declared.
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public static void initialize() {
		// Only the first call does work; later calls return at once.
		if (initialized) {
			return;
		}
		initialized = true;
		Activity activity = UnityPlayer.currentActivity;
		// The work is posted to the UI thread because the current activity's window is involved.
		activity.runOnUiThread(new c0.a_2(activity, 1));
	}

	/** Wraps the activity's window callback so touch events are tracked. */
	public static void installTouchHook(Activity activity) {
		wrapWindowCallback(activity);
	}

	private static Object handleProxyCall(Window.Callback target, Object proxy, Method method, Object[] args) throws Throwable {
		if ("dispatchTouchEvent".equals(method.getName()) && args != null && args.length == 1 && args[0] instanceof MotionEvent) {
			// Any failure while recording is swallowed, so touch tracking can never stop the event
			// from reaching the original callback.
			try {
				onTouchEvent((MotionEvent) args[0]);
			} catch (Exception ignored) {
			}
		}

		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause != null) {
				throw cause;
			}
			throw e;
		}
	}

	private static void wrapWindowCallback(Activity activity) {
		Window.Callback original = activity.getWindow().getCallback();
		Object proxy = Proxy.newProxyInstance(
			Window.Callback.class.getClassLoader(),
			new Class<?>[] { Window.Callback.class },
			new com.unity3d.services.ads.offerwall.a_2(original, 1));
		// Replaces the window's callback with the proxy; the original is kept only inside the
		// handler.
		activity.getWindow().setCallback((Window.Callback) proxy);
	}

	private static void onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		synchronized (lock) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A fresh first touch starts a new gesture, so any pointer still live from the
					// last one is marked canceled and is reported as such on the next poll.
					for (int i = 0; i < activePointers.size(); i++) {
						touch.PointerState pointer = activePointers.valueAt(i);
						if (pointer.phase != PHASE_ENDED && pointer.phase != PHASE_CANCELED) {
							pointer.phase = PHASE_CANCELED;
						}
					}
					// fall through: a new gesture also adds its first pointer
				case MotionEvent.ACTION_POINTER_DOWN:
					addPointer(event, event.getActionIndex());
					break;
				case MotionEvent.ACTION_MOVE: {
					int count = event.getPointerCount();
					int historySize = event.getHistorySize();
					for (int i = 0; i < count; i++) {
						int id = event.getPointerId(i);
						// Ids outside 0..9 are ignored, which keeps the count within the snapshot
						// buffer.
						if (id < 0 || id >= MAX_POINTERS) {
							continue;
						}
						touch.PointerState pointer = activePointers.get(id);
						// A move for an unknown pointer starts tracking it as just begun instead
						// of dropping it.
						if (pointer == null) {
							pointer = new touch.PointerState();
							pointer.x = event.getX(i);
							pointer.y = event.getY(i);
							pointer.phase = PHASE_BEGAN;
							activePointers.put(id, pointer);
						} else {
							float previousX = pointer.x;
							float previousY = pointer.y;
							// Batched historical samples are summed step by step; e.g. x=10,
							// history 12 and 15, current 20 adds 2+3+5, so dx grows by 10.
							for (int h = 0; h < historySize; h++) {
								float historicalX = event.getHistoricalX(i, h);
								float historicalY = event.getHistoricalY(i, h);
								pointer.dx += historicalX - previousX;
								pointer.dy += historicalY - previousY;
								previousX = historicalX;
								previousY = historicalY;
							}

							float currentX = event.getX(i);
							float currentY = event.getY(i);
							pointer.dx += currentX - previousX;
							pointer.dy += currentY - previousY;
							pointer.x = currentX;
							pointer.y = currentY;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP: {
					int upIndex = event.getActionIndex();
					int upId = event.getPointerId(upIndex);
					touch.PointerState pointer = activePointers.get(upId);
					if (pointer != null) {
						float currentX = event.getX(upIndex);
						float currentY = event.getY(upIndex);
						// The final movement is added so none is lost when the pointer lifts; it
						// stays in the map as ended until the next poll reports it.
						pointer.dx += currentX - pointer.x;
						pointer.dy += currentY - pointer.y;
						pointer.x = currentX;
						pointer.y = currentY;
						pointer.phase = PHASE_ENDED;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					// Cancels every tracked pointer; they are removed only after the next poll
					// reports them.
					for (int i = 0; i < activePointers.size(); i++) {
						activePointers.valueAt(i).phase = PHASE_CANCELED;
					}
					break;
			}
		}
	}

	private static void addPointer(MotionEvent event, int index) {
		int id = event.getPointerId(index);
		if (id < 0 || id >= MAX_POINTERS) {
			return;
		}
		touch.PointerState pointer = new touch.PointerState();
		pointer.x = event.getX(index);
		pointer.y = event.getY(index);
		pointer.phase = PHASE_BEGAN;
		// put replaces any state already stored under this id.
		activePointers.put(id, pointer);
	}

	public static int pollInto() {
		synchronized (lock) {
			int n = activePointers.size();
			// With nothing tracked, the buffer is left untouched and the count is 0.
			if (n == 0) {
				return 0;
			}

			int offset = 0;
			for (int i = 0; i < n; i++) {
				int id = activePointers.keyAt(i);
				touch.PointerState pointer = activePointers.valueAt(i);
				// Moved and stationary are recomputed from the deltas gathered since the last
				// poll, while began, ended and canceled are reported as they are.
				if (pointer.phase == PHASE_MOVED || pointer.phase == PHASE_STATIONARY) {
					pointer.phase = pointer.dx != 0f || pointer.dy != 0f ? PHASE_MOVED : PHASE_STATIONARY;
				}
				snapshotBuffer[offset++] = id;
				snapshotBuffer[offset++] = pointer.x;
				snapshotBuffer[offset++] = pointer.y;
				snapshotBuffer[offset++] = pointer.dx;
				snapshotBuffer[offset++] = pointer.dy;
				snapshotBuffer[offset++] = pointer.phase;
				// Deltas are cleared once reported, so each poll only shows movement since the
				// previous one.
				pointer.dx = 0f;
				pointer.dy = 0f;
			}

			// Runs backwards so removeAt does not shift entries that have not been visited yet.
			for (int i = activePointers.size() - 1; i >= 0; i--) {
				touch.PointerState pointer = activePointers.valueAt(i);
				if (pointer.phase == PHASE_ENDED || pointer.phase == PHASE_CANCELED) {
					activePointers.removeAt(i);
				} else if (pointer.phase == PHASE_BEGAN) {
					// A pointer is reported as began only once; after that its phase comes from
					// its deltas.
					pointer.phase = PHASE_MOVED;
				}
			}

			// Counts entries written before removal, so ended pointers are still included in this
			// result.
			return n;
		}
	}
}
