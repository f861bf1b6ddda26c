/*
 * Runs one of many unrelated background jobs, chosen by an integer id that is fixed when the
 * object is built, so one Runnable type can be posted to an executor for every job. run() switches
 * on taskId. Most branches first return early if CrashGuard.disabledTargets holds their component,
 * then catch any Throwable and pass it to CrashGuard.handleThrowable, so a failing component is
 * recorded instead of ending the thread. The jobs read and write shared static state: cached
 * models and their fetch time, the current session, pending app events, billing purchase lists and
 * the matching-rule cache.
 */
package app.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.impl.t7_2;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.i0_2;
import com.facebook.internal.j0_2;
import com.facebook.internal.u_2;
import com.facebook.internal.w_2;
import com.facebook.internal.y_2;
import com.facebook.z_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.ironsource.ee;
import com.dalsafen.core.diagnostics.CoreDiagnostics;
import com.vungle.ads.AnalyticsClient;

import billing.PurchaseTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import host.TaskHost;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Because it is final, an instance always runs the same job. Any
     * value without a case, such as a negative id or one above 21, runs the default rule-loading
     * branch.
     */
    public final int taskId;

    // Task 10 does nothing.
    public DispatchTask(final TaskHost taskHost) {
        this.taskId = 10;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 21: {
                // The early return keeps a component that CrashGuard has disabled from running
                // again. Every guarded branch repeats this check before its try block.
                if (shield.CrashGuard.disabledTargets.contains(monitor.ProcessMonitor.class)) {
                    return;
                }
                try {
                    monitor.ProcessMonitor.check((ActivityManager)z_2.a().getSystemService(Context.ACTIVITY_SERVICE));
                    return;
                }
                catch (Exception ex) {
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(monitor.ProcessMonitor.class, t);
                    return;
                }
            }
            case 20: {
                if (shield.CrashGuard.disabledTargets.contains(autolog.AutoLogger.class)) {
                    return;
                }
                try {
                    // The flag is set before start() is called. A start() that throws is therefore
                    // not retried by later runs of this task; the throwable goes to CrashGuard
                    // instead.
                    if (!autolog.AutoLogger.started.get()) {
                        autolog.AutoLogger.started.set(true);
                        autolog.AutoLogger.INSTANCE.start();
                    }
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(autolog.AutoLogger.class, t);
                    return;
                }
            }
            case 19: {
                // The guard for ModelManager is checked first, then the guard for
                // IntegritySettings. A throwable from the inner try is charged to
                // IntegritySettings; one that escapes the inner guard is charged to ModelManager.
                if (shield.CrashGuard.disabledTargets.contains(models.ModelManager.class)) {
                    return;
                }
                try {
                    if (shield.CrashGuard.disabledTargets.contains(integrity.IntegritySettings.class)) {
                        return;
                    }
                    try {
                        integrity.IntegritySettings.enabled = true;
                        // The sample flag comes from y_2.b with the feature key, z_2.b() and false
                        // as the default.
                        integrity.IntegritySettings.sampleEnabled = y_2.b("FBSDKFeatureIntegritySample", z_2.b(), false);
                        return;
                    }
                    catch (Throwable t) {
                        shield.CrashGuard.handleThrowable(integrity.IntegritySettings.class, t);
                        return;
                    }
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(models.ModelManager.class, t);
                    return;
                }
            }
            case 18: {
                if (shield.CrashGuard.disabledTargets.contains(models.ModelManager.class)) {
                    return;
                }
                try {
                    // This branch is guarded by ModelManager's flag and reports its failures
                    // against ModelManager, although the call it makes is AutoLogger.enable().
                    autolog.AutoLogger.enable();
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(models.ModelManager.class, t);
                    return;
                }
            }
            case 17: {
                final models.ModelManager manager = models.ModelManager.INSTANCE;
                if (shield.CrashGuard.disabledTargets.contains(models.ModelManager.class)) {
                    return;
                }
                try {
                    // Models are cached as JSON text under "models" in private-mode preferences,
                    // next to the time of the last fetch.
                    final SharedPreferences sharedPreferences = z_2.a().getSharedPreferences("com.facebook.internal.MODEL_STORE", Context.MODE_PRIVATE);
                    final String storedModels = sharedPreferences.getString("models", null);
                    JSONObject json;
                    // Missing or empty text becomes an empty JSONObject. Its length is 0, so the
                    // reuse test below fails and a fetch always follows.
                    if (storedModels == null || storedModels.length() == 0) {
                        json = new JSONObject();
                    }
                    else {
                        json = new JSONObject(storedModels);
                    }
                    final long requestTimestamp = sharedPreferences.getLong("model_request_timestamp", 0L);
                    // Stored models are reused for three days before they are fetched again.
                    useStored: {
                        // The cache is reused only when all four hold: the ModelRequest check
                        // passes, the cache is non-empty, the manager is not disabled, and a
                        // timestamp exists. Example: fetched at T and run at T + 2 days gives
                        // 172800000 < 259200000, so the cached json is applied. At T + 4 days a
                        // fetch happens.
                        if (w_2.b(u_2.ModelRequest) && json.length() != 0 && !shield.CrashGuard.disabledTargets.contains(manager) && requestTimestamp != 0L) {
                            try {
                                if (System.currentTimeMillis() - requestTimestamp < 259200000L) {
                                    break useStored;
                                }
                            }
                            catch (Throwable t) {
                                // If the age check throws, the throwable is reported and control
                                // falls through to a fresh fetch.
                                shield.CrashGuard.handleThrowable(manager, t);
                            }
                        }
                        final JSONObject fetched = manager.fetchModels();
                        // A null fetch ends the job without applying anything, and the old cache
                        // and timestamp stay as they were.
                        if (fetched == null) {
                            return;
                        }
                        // The models and the current time are saved together, so the next run
                        // measures the cache's age from this fetch. apply() writes in the
                        // background.
                        sharedPreferences.edit().putString("models", fetched.toString()).putLong("model_request_timestamp", System.currentTimeMillis()).apply();
                        json = fetched;
                    }
                    // Runs for both the cached and the freshly fetched json. Models are applied
                    // before features are enabled.
                    manager.applyModels(json);
                    manager.enableFeatures();
                    return;
                }
                catch (Exception ex) {
                    // A JSONException from corrupt stored text is an Exception, so it ends the job
                    // silently and is not reported.
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(models.ModelManager.class, t);
                    return;
                }
            }
            case 16: {
                // The session is restored only while none is held. If one is already set, nothing
                // is read.
                if (appstate.SessionHolder.currentSession == null) {
                    appstate.SessionRecord session = null;
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(z_2.a());
                    final long startTime = defaultSharedPreferences.getLong("com.facebook.appevents.SessionInfo.sessionStartTime", 0L);
                    final long endTime = defaultSharedPreferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime", 0L);
                    final String sessionId = defaultSharedPreferences.getString("com.facebook.appevents.SessionInfo.sessionId", null);
                    // All three stored values are required. If any is missing, currentSession is
                    // set to null.
                    if (startTime != 0L && endTime != 0L && sessionId != null) {
                        session = new appstate.SessionRecord(startTime, endTime);
                        session.interruptionCount = defaultSharedPreferences.getInt("com.facebook.appevents.SessionInfo.interruptionCount", 0);
                        attribution.SourceApplication sourceApplication = null;
                        final SharedPreferences sourcePreferences = PreferenceManager.getDefaultSharedPreferences(z_2.a());
                        // Source-application data is attached only when the calling-package key
                        // exists. openedByApplink defaults to false.
                        if (sourcePreferences.contains("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                            sourceApplication = new attribution.SourceApplication(sourcePreferences.getString("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage", null), sourcePreferences.getBoolean("com.facebook.appevents.SourceApplicationInfo.openedByApplink", false));
                        }
                        session.sourceApplication = sourceApplication;
                        // loadTime records when the session was restored from storage, not when
                        // the session began.
                        session.loadTime = System.currentTimeMillis();
                        session.sessionId = UUID.fromString(sessionId);
                    }
                    appstate.SessionHolder.currentSession = session;
                    return;
                }
                return;
            }
            case 15: {
                PurchaseTracker.start();
                return;
            }
            case 14: {
                final Context context = z_2.a();
                // In-app purchases are logged first with the flag false, then subscriptions of
                // type "subs" with the flag true. Both queries use the shared billingService.
                billing.PurchaseLogger.logPurchases(context, billing.BillingQuery.queryPurchases(context, billing.PurchaseLogger.billingService), false);
                final Object service = billing.PurchaseLogger.billingService;
                ArrayList subscriptions = null;
                if (!shield.CrashGuard.disabledTargets.contains(billing.BillingQuery.class)) {
                    try {
                        final billing.BillingQuery query = billing.BillingQuery.INSTANCE;
                        subscriptions = query.toPurchaseList(query.queryPurchasesOfType(context, "subs", service));
                    }
                    catch (Throwable t) {
                        shield.CrashGuard.handleThrowable(billing.BillingQuery.class, t);
                    }
                }
                // If BillingQuery is disabled or its query throws, subscriptions stays null and is
                // still passed to logPurchases.
                billing.PurchaseLogger.logPurchases(context, subscriptions, true);
                return;
            }
            case 13: {
                final Context context = z_2.a();
                ArrayList purchases = billing.BillingQuery.queryPurchases(context, billing.PurchaseLogger.billingService);
                // Purchase history is consulted only when the current purchases query returned an
                // empty list.
                if (purchases.isEmpty()) {
                    final Object service = billing.PurchaseLogger.billingService;
                    ArrayList history = null;
                    if (!shield.CrashGuard.disabledTargets.contains(billing.BillingQuery.class)) {
                        try {
                            ArrayList list = new ArrayList();
                            // History is read only when a billing service exists and the loaded
                            // IInAppBillingService class has getPurchaseHistory. Otherwise the
                            // empty list is kept.
                            if (service != null) {
                                final billing.BillingQuery query = billing.BillingQuery.INSTANCE;
                                final Class serviceClass = query.loadClass(context, "com.android.vending.billing.IInAppBillingService");
                                if (serviceClass != null && query.findMethod(serviceClass, "getPurchaseHistory") != null) {
                                    list = query.toPurchaseList(query.queryPurchaseHistory(context, service));
                                }
                            }
                            history = list;
                        }
                        catch (Throwable t) {
                            shield.CrashGuard.handleThrowable(billing.BillingQuery.class, t);
                        }
                    }
                    // If BillingQuery is disabled or throws, history stays null and replaces the
                    // empty purchases list.
                    purchases = history;
                }
                billing.PurchaseLogger.logPurchases(context, purchases, false);
                return;
            }
            case 12: {
                throw null;
            }
            case 11: {
                // Checks memory every 5 s and reports a new low-memory state at most once a minute while the app is visible.
                final ActivityManager activityManager = (ActivityManager)CoreDiagnostics.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                // lastReportTime holds the time of the last report; starting at 0 lets the first
                // report go out at once. lowMemory holds the previous poll's state, so only a
                // change from not-low to low can trigger a report.
                long lastReportTime = 0L;
                boolean lowMemory = false;
                while (true) {
                    try {
                        Thread.sleep(5000L);
                        activityManager.getMemoryInfo(memoryInfo);
                        final long currentTimeMillis = System.currentTimeMillis();
                        // Example: low at t=0 is reported. It stays low with no new report, clears
                        // at 5 s, and turns low again at 10 s. Since 10000 − 0 < 60000 this is
                        // skipped, and lowMemory becomes true, so no report follows until memory
                        // clears and drops again.
                        if (memoryInfo.lowMemory && !lowMemory && currentTimeMillis - lastReportTime >= 60000L) {
                            final ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                            ActivityManager.getMyMemoryState(runningAppProcessInfo);
                            // An importance at or below 200 means a foreground or visible process
                            // in Android's scale. Background processes never report.
                            if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                try {
                                    // availMem is in bytes. Dividing by 1048576 gives whole
                                    // mebibytes, so 300000000 bytes becomes 286.
                                    CoreDiagnostics.reportLowMemory(memoryInfo.availMem / 1048576L);
                                    lastReportTime = currentTimeMillis;
                                }
                                catch (Exception ex) {
                                    Log.w("CoreDiagnostics", "Memory poll failed: " + ex);
                                    lastReportTime = currentTimeMillis;
                                    // A failed report still sets lastReportTime, so no retry
                                    // can happen within the next minute.
                                    continue;
                                }
                            }
                        }
                        lowMemory = memoryInfo.lowMemory;
                    }
                    catch (InterruptedException ex) {
                        // Interrupting the thread is the only way out of the loop. Any other
                        // exception is logged and polling continues.
                        break;
                    }
                    catch (Exception ex) {
                        Log.w("CoreDiagnostics", "Memory poll failed: " + ex);
                    }
                }
                return;
            }
            case 10: {
                return;
            }
            case 9: {
                AnalyticsClient.b();
                return;
            }
            case 8: {
                ee.g();
                return;
            }
            case 7: {
                if (shield.CrashGuard.disabledTargets.contains(j0_2.class)) {
                    return;
                }
                try {
                    try {
                        // Calls a(true) on each element of j0_2.b in list order. The size is read
                        // once before the loop starts.
                        final ArrayList callbacks = j0_2.b;
                        final int size = callbacks.size();
                        for (int index = 0; index < size; index++) {
                            ((i0_2)callbacks.get(index)).a(true);
                        }
                    }
                    finally {
                        // The finally block resets j0_2.d to false even if a callback throws,
                        // before the throwable reaches CrashGuard.
                        j0_2.d.set(false);
                    }
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(j0_2.class, t);
                    return;
                }
            }
            case 6: {
                // The HashSet removes duplicate values of field a among the pending keys, so
                // queryAppSettings runs once per distinct value, with true as its second argument.
                // While j_2 is disabled or its lookup fails, there are no keys and nothing is queried.
                final HashSet set = new HashSet();
                Set keys = Collections.emptySet();
                if (!shield.CrashGuard.disabledTargets.contains(com.facebook.appevents.j_2.class)) {
                    try {
                        keys = com.facebook.appevents.j_2.a.d();
                    }
                    catch (Throwable t) {
                        shield.CrashGuard.handleThrowable(com.facebook.appevents.j_2.class, t);
                    }
                }
                final Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext()) {
                    set.add(((com.facebook.appevents.b_2)keyIterator.next()).a);
                }
                final Iterator appIdIterator = set.iterator();
                while (appIdIterator.hasNext()) {
                    FetchedAppSettingsManager.queryAppSettings((String)appIdIterator.next(), true);
                }
                return;
            }
            case 5: {
                if (shield.CrashGuard.disabledTargets.contains(com.facebook.appevents.j_2.class)) {
                    return;
                }
                try {
                    // The current j_2.a is passed to k_2.m and then replaced by a new f_2, so
                    // events recorded later go to the new instance.
                    com.facebook.appevents.k_2.m(com.facebook.appevents.j_2.a);
                    com.facebook.appevents.j_2.a = new com.facebook.appevents.f_2();
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(com.facebook.appevents.j_2.class, t);
                    return;
                }
            }
            case 4: {
                if (shield.CrashGuard.disabledTargets.contains(com.facebook.appevents.j_2.class)) {
                    return;
                }
                try {
                    // Clears j_2.c first, then calls j_2.d(2) only when getFlushMode() is not 2.
                    com.facebook.appevents.j_2.c = null;
                    if (flush.FlushSettings.getFlushMode() != 2) {
                        com.facebook.appevents.j_2.d(2);
                        return;
                    }
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(com.facebook.appevents.j_2.class, t);
                    return;
                }
            }
            case 3: {
                com.facebook.appevents.c_2.a();
                return;
            }
            case 2: {
                com.facebook.appevents.j_2.d(6);
                return;
            }
            case 1: {
                t7_2.c();
                return;
            }
            case 0: {
                // Only reads the receiver's static field.
                final int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            }
            default: {
                // Returns early when appInfo.e is true. Otherwise it reloads the rule cache from
                // the app settings' raw AAM rules and then enables RuleLoader.
                if (shield.CrashGuard.disabledTargets.contains(matching.RuleLoader.class)) {
                    return;
                }
                try {
                    final com.facebook.internal.d_2 appInfo = com.facebook.internal.j_2.b(z_2.a());
                    if (appInfo != null && appInfo.e) {
                        return;
                    }
                    if (!shield.CrashGuard.disabledTargets.contains(matching.RuleLoader.INSTANCE)) {
                        try {
                            final FetchedAppSettings appSettings = FetchedAppSettingsManager.queryAppSettings(z_2.b(), false);
                            if (appSettings != null) {
                                final String rawAamRules = appSettings.getRawAamRules();
                                if (rawAamRules != null) {
                                    try {
                                        // The cache is cleared before parsing. If the rules text
                                        // is not valid JSON, the exception is swallowed and the
                                        // cache is left empty.
                                        matching.RuleCache.getRules().clear();
                                        appstate.MatchingRules.update(new JSONObject(rawAamRules));
                                    }
                                    catch (JSONException ex) {}
                                }
                            }
                        }
                        catch (Throwable t) {
                            shield.CrashGuard.handleThrowable(matching.RuleLoader.INSTANCE, t);
                        }
                    }
                    // Set even when the settings or rules were missing, or when loading them
                    // failed inside the inner catch.
                    matching.RuleLoader.enabled = true;
                    return;
                }
                catch (Throwable t) {
                    shield.CrashGuard.handleThrowable(matching.RuleLoader.class, t);
                    return;
                }
            }
        }
    }

    /**
     * Used for every job id. The TaskHost constructor always gives id 10.
     */
    public DispatchTask(int taskId) {
        this.taskId = taskId;
    }
}
