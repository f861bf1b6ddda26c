/*
 * Builds low-memory reports, stores the latest one in private preferences, optionally posts it
 * through a request template, and forwards it to a Unity object; it also gathers process exit
 * records and keeps the OS process state summary in step with a free-form context string. All
 * state is static: start sets the application context and version code once, setTemplate and
 * setContext feed later reports, and pendingLock serialises every access to the single stored
 * report. start must run first, because reportLowMemory and the summary update both need
 * appContext.
 */
package com.dalsafen.core.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.applovin.impl.communicator.a_2;
import com.applovin.mediation.unity.TaggedTaskRunnable;
import com.ironsource.fh;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreDiagnostics {
	private static final String TAG = "CoreDiagnostics";
	private static final String PREFS = "core.diagnostics";
	private static final String KEY_PENDING = "pending";

	/**
	 * Guards the one "pending" preference entry so a new report cannot be written between
	 * clearPending's read and its remove.
	 */
	public static final Object pendingLock = new Object();

	public static volatile String contextInfo;
	public static volatile String templateUrl;
	public static volatile String templateBody;
	public static volatile String[] templateHeaders;
	public static volatile String unityObjectName;

	/**
	 * Null until start runs; start returns early once it is set, so later calls only update
	 * unityObjectName.
	 */
	public static Context appContext;
	public static String versionCode = "";

	public static final ThreadPoolExecutor executor;
	
	static {
		// Three fixed threads plus 16 queued tasks; any further task goes to the rejection
		// handler, and sendUrgent treats a RejectedExecutionException as not sent.
		final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(16);
		executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, queue, new a_2(1));
		// Idle threads end after 30 seconds, so the pool holds no threads between bursts.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Best-effort reporting of a low memory warning: the report is stored as pending,
	 * sent urgently if a template is set and forwarded to Unity.
	 */
	public static void reportLowMemory(long availMb) {
		try {
			final String uid = UUID.randomUUID().toString();
			final long time = System.currentTimeMillis();
			// Read once, so params and envelope carry the same value even if setContext runs
			// meanwhile.
			final String context = contextInfo;

			JSONObject params = new JSONObject();
			params.put("source", "android_low_memory");
			params.put("avail_mb", availMb);
			params.put("rss_mb", readRssMb());
			if (context != null) {
				params.put("context", context);
			}

			final JSONObject envelope = new JSONObject();
			envelope.put("uid", uid);
			envelope.put("time", time);
			envelope.put("source", "android_low_memory");
			envelope.put("avail_mb", availMb);
			// Copied from params rather than re-read, so both objects report one RSS sample.
			envelope.put("rss_mb", params.getLong("rss_mb"));
			// JSONObject.NULL keeps the "context" key present when no context is set.
			envelope.put("context", context == null ? JSONObject.NULL : context);

			// Written with a synchronous commit before any sending, so the report is on disk even
			// if the process dies next; a newer report overwrites the older one.
			synchronized (pendingLock) {
				appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PENDING, envelope.toString()).commit();
			}

			// Added after storing, so only the copy sent to Unity carries the "sent" flag.
			envelope.put("sent", sendUrgent(uid, time, params.toString()));

			UnityPlayer.class.getMethod("UnitySendMessage", String.class, String.class, String.class)
					.invoke(null, unityObjectName, "OnNativeMemoryWarning", envelope.toString());
		} 
		catch (Exception e) {
			Log.w(TAG, "Memory warning report failed: " + e);
		}
	}
	
	/** Resident set size in MB from /proc/self/statm. -1 on failure */
	public static long readRssMb() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/statm"))) {
			// The second statm field is resident pages; 51200 pages times a 4096-byte page is
			// 209715200 bytes, which becomes 200 MB after integer division.
			return (Long.parseLong(reader.readLine().split(" ")[1]) * Os.sysconf(OsConstants._SC_PAGESIZE)) / (1024 * 1024);
		} 
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Fills the request template with the report and queues it for sending.
	 * Returns false if no template is set or the request could not be queued.
	 */
	public static boolean sendUrgent(String uid, long time, String paramsJson) {
		final String urlSnapshot = templateUrl;
		final String bodySnapshot = templateBody;
		final String[] headersSnapshot = templateHeaders;
		// Headers may be null; only url and body are required.
		if (urlSnapshot == null || bodySnapshot == null) return false;

		try {
			String body = bodySnapshot;
			// Each placeholder is matched together with its quotes, so UID becomes a quoted JSON
			// string, TIME becomes a bare number (1234 stays 1234), and PARAMS becomes the params
			// JSON embedded as one escaped string.
			body = body.replace("\"%UID%\"", JSONObject.quote(uid));
			body = body.replace("\"%TIME%\"", Long.toString(time));
			body = body.replace("\"%PARAMS%\"", JSONObject.quote(paramsJson));
			final byte[] payload = body.getBytes(StandardCharsets.UTF_8);

			executor.execute(new TaggedTaskRunnable(urlSnapshot, payload, headersSnapshot, 26));
			// True means only that the request was queued, not that it was delivered.
			return true;
		} 
		catch (RejectedExecutionException e) {
			Log.w(TAG, "Urgent send rejected: backlog is full");
			return false;
		} 
		catch (Exception e) {
			Log.w(TAG, "Urgent send failed: " + e);
			return false;
		}
	}
	
	public static void clearPending(Context context, String uid) {
		synchronized (pendingLock) {
			try {
				final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				final String raw = prefs.getString(KEY_PENDING, null);
				// Removes the report only when its uid matches, so clearing an older report leaves
				// a newer one stored since then.
				if (raw != null && uid.equals(new JSONObject(raw).optString("uid"))) {
					prefs.edit().remove(KEY_PENDING).commit();
				}
			}
			catch (Exception e) {
				Log.w(TAG, "clearPending failed: " + e);
			}
		}
	}
	
	public static String collectExits(Context context, long sinceTimestamp) {
		final JSONObject result = new JSONObject();
		try {
			final JSONArray exits = new JSONArray();
			final JSONArray crashes = new JSONArray();
			boolean supported = false;
			long latest = sinceTimestamp;
			
			// Below Android R nothing is collected: supported stays false and latest stays
			// sinceTimestamp.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				supported = ActivityManager.isLowMemoryKillReportSupported();
				latest = app.runtime.SessionUtils.INSTANCE.reportExitInfos(context, sinceTimestamp, supported, exits, crashes);
			}

			// Clamps latest to the range from 0 to now; a value 5000 ms in the future becomes now
			// and a negative one becomes 0.
			result.put("latest", Math.max(Math.min(latest, System.currentTimeMillis()), 0L));
			result.put("supported", supported);
			result.put("exits", exits);
			result.put("crashes", crashes);
		}
		catch (Exception e) {
			Log.w(TAG, "collectExits failed: " + e);
		}
		// On failure this may return a partly filled object, or "{}".
		return result.toString();
	}

	public static void collectExitsAsync(Context context, long sinceTimestamp) {
		// The worker is given the application context rather than the context passed in.
		final Context appContext = context.getApplicationContext();
		final Thread worker = new Thread(new fh(appContext, sinceTimestamp, 2), "CoreExitCollector");
		worker.setDaemon(true);
		worker.start();
	}
	
	public static String peekPending(Context context) {
		synchronized (pendingLock) {
			return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PENDING, null);
		}
	}

    /**
     * Sets the free-form diagnostic context.
     * The string is also stored in the process state summary of the OS.
     */
    public static void setContext(String info) {
        // Stored before the version check, so reports include it on every API level.
        contextInfo = info;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appContext != null) {
            try {
				// Summary format: kb1|<version code>|<context>
				final byte[] summary = ("kb1|" + versionCode + '|' + (info == null ? "" : info)).getBytes(StandardCharsets.UTF_8);
				// Truncate to 128 bytes without cutting a UTF-8 sequence in half
				int length = Math.min(summary.length, 128);
                // With 127 ASCII bytes followed by a 3-byte character, byte 128 is a continuation
                // byte, so length steps back to 127 and the whole character is dropped.
                if (length < summary.length) {
					while (length > 0 && (summary[length] & 0xC0) == 0x80) length--;
				}
                ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).setProcessStateSummary(Arrays.copyOf(summary, length));
            }
			catch (Exception e) {
				Log.w(TAG, "setProcessStateSummary failed: " + e);
			}
        }
    }

	public static void setTemplate(String url, String body, String[] headers) {
		templateHeaders = headers;
		templateBody = body;
		templateUrl = url;
	}
	
	public static void start(Context context, String unityObject) {
		unityObjectName = unityObject;
		// A repeated call does not redo the version lookup or start another worker.
		if (appContext != null) return;

		appContext = context.getApplicationContext();
		String version = "";
		try {
			final PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			// The long version code is used from Android P on; if the lookup fails, versionCode
			// stays "".
			version = Long.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
		} 
		catch (Exception ignore) {
		}
		versionCode = version;
		// Clears contextInfo and publishes a summary that holds only the version code.
		setContext(null);

		final Thread worker = new Thread(new app.tasks.DispatchTask(11), "CoreDiagnostics");
		worker.setDaemon(true);
		worker.start();
	}
}
