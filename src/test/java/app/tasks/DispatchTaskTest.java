/*
 * Drives DispatchTask, which is built from an integer id and run synchronously, and checks what
 * each id did. Effects are read from logcat messages captured by Robolectric's ShadowLog and from
 * static fields of the classes the tasks reach. Because those fields are static and shared, setUp
 * resets the application context, the log and CrashGuard.disabledTargets before each test, and
 * each test resets the flags it reads. Several tests make a task throw and then check that its
 * target class was added to disabledTargets. ErrorStates shadows ActivityManager so a test can
 * choose the process error list that the monitoring task sees.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.b_2;
import com.facebook.appevents.f_2;
import com.facebook.appevents.j_2;
import com.facebook.internal.i0_2;
import com.facebook.internal.j0_2;
import com.facebook.z_2;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DispatchTaskTest.ErrorStates.class)
public class DispatchTaskTest {
    @Implements(ActivityManager.class)
    public static class ErrorStates extends ShadowActivityManager {
        /**
         * A test assigns this before the monitoring task runs; setUp does not reset it, so any
         * test relying on it must set it first.
         */
        static List<ProcessErrorStateInfo> states;

        @Implementation
        protected List<ProcessErrorStateInfo> getProcessesInErrorState() {
            return states;
        }
    }

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        z_2.applicationContext = app;
        z_2.applicationId = "app";
        // Cleared so that a class disabled by a throwing task in one test does not make the same
        // ids do nothing in the next test.
        shield.CrashGuard.disabledTargets.clear();
        // Clearing the captured log lets each assertion count only the messages produced during
        // the current test.
        ShadowLog.clear();
    }

    /**
     * Each id gets a fresh DispatchTask, run on the calling thread in argument order, so its
     * effects are visible as soon as run returns.
     */
    static void run(int... ids) {
        for (int id : ids) new DispatchTask(id).run();
    }

    /**
     * Keeps only the message text for one tag, in logged order, so tests can compare plain string
     * lists.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.toList());
    }

    @Test
    public void plainCalls() {
        // Ids 10 and 0 are expected to have no logged effect at all, and ShadowLog.getLogs covers
        // every tag.
        run(10, 0);
        assertTrue(ShadowLog.getLogs().isEmpty());
        // Each of these five ids logs exactly one message under its own tag, so each list below
        // has one entry.
        run(1, 2, 3, 8, 9);
        assertEquals(List.of("c()"), logs("t7_2"));
        assertEquals(List.of("d(6)"), logs("j_2"));
        assertEquals(List.of("a()"), logs("c_2"));
        assertEquals(List.of("g()"), logs("ee"));
        assertEquals(List.of("b()"), logs("AnalyticsClient"));
    }

    @Test
    public void processMonitorReportsEachAnrOnce() {
        ProcessErrorStateInfo anr = new ProcessErrorStateInfo(), other = new ProcessErrorStateInfo();
        anr.condition = other.condition = ProcessErrorStateInfo.NOT_RESPONDING;
        anr.pid = Process.myPid();
        other.pid = anr.pid + 1;
        anr.shortMsg = "ANR";
        other.shortMsg = "other";
        // The foreign pid comes first, so the report can only match if the task filters by
        // Process.myPid rather than taking the first NOT_RESPONDING entry.
        ErrorStates.states = List.of(other, anr);
        // Running id 21 twice over the same error list yields one ProcessMonitor log line, so an
        // ANR that was already reported is not reported again. The report holds the own process's
        // short message, not "other".
        run(21, 21);
        assertEquals("ANR\nnull", monitor.ProcessMonitor.lastReport);
        assertEquals(1, logs("ProcessMonitor").size());
    }

    @Test
    public void autoLoggerStartsOnceAndLogsWhenEnabled() {
        // Resetting the started flag lets id 20 perform its one-time start again within this test.
        autolog.AutoLogger.started.set(false);
        autolog.AutoLogger.enabled = false;
        // Id 20 runs twice, yet after logging is enabled a single resume produces only one line,
        // so the repeated start adds no second logging effect. While enabled is false, the resume
        // logs nothing.
        run(20, 20);
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(logs("AutoLogger").isEmpty());
        // Id 18 turns logging on; the next activity resume is then logged with the activity class
        // name.
        run(18);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("Resumed android.app.Activity"), logs("AutoLogger"));
    }

    @Test
    public void integrityFromGatekeeperUnlessDisabled() {
        integrity.IntegritySettings.enabled = false;
        // With IntegritySettings in disabledTargets, id 19 leaves enabled untouched.
        shield.CrashGuard.disabledTargets.add(integrity.IntegritySettings.class);
        run(19);
        assertFalse(integrity.IntegritySettings.enabled);
        shield.CrashGuard.disabledTargets.clear();
        // Once the class is allowed again, id 19 moves the sample flag into enabled and leaves
        // sampleEnabled false.
        integrity.IntegritySettings.sampleEnabled = true;
        run(19);
        assertTrue(integrity.IntegritySettings.enabled);
        assertFalse(integrity.IntegritySettings.sampleEnabled);
    }

    @Test
    public void modelCache() throws Exception {
        models.ModelManager manager = models.ModelManager.INSTANCE;
        SharedPreferences prefs = app.getSharedPreferences("com.facebook.internal.MODEL_STORE", 0);
        // 4 * 86400000 ms is four days. This timestamp is treated as stale below, while the
        // two-day-old one at the end still counts as fresh, so the freshness limit lies between
        // two and four days.
        long old = System.currentTimeMillis() - 4 * 86400000L;
        prefs.edit().putString("models", "{\"a\":{}}").putLong("model_request_timestamp", old).commit();
        manager.models = null;
        autolog.AutoLogger.enabled = false;
        integrity.IntegritySettings.enabled = false;
        // With no models URL, id 17 neither loads the stale cached models nor refreshes the
        // timestamp, and it enables nothing.
        models.ModelManager.modelsUrl = null;
        run(17);
        assertNull(manager.models);
        assertEquals(old, prefs.getLong("model_request_timestamp", 0));
        assertFalse(integrity.IntegritySettings.enabled);

        // Port 0 lets the OS pick a free port. The handler always answers 200 with the models JSON
        // {"b":{}}.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"b\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            models.ModelManager.modelsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // A successful fetch replaces the cached JSON with the response body and stamps the
            // current time. It also loads the models and turns on both IntegritySettings and
            // AutoLogger.
            run(17);
        } finally {
            // Stopped in finally so that a failing run does not leave the port bound.
            server.stop(0);
        }
        assertTrue(manager.models.has("b"));
        assertEquals("{\"b\":{}}", prefs.getString("models", null));
        assertTrue(System.currentTimeMillis() - prefs.getLong("model_request_timestamp", 0) < 60000);
        assertTrue(integrity.IntegritySettings.enabled);
        assertTrue(autolog.AutoLogger.enabled);

        // A two-day-old timestamp counts as fresh, so the models come from this cache; the server
        // above is already stopped.
        prefs.edit().putString("models", "{\"c\":{}}").putLong("model_request_timestamp", System.currentTimeMillis() - 2 * 86400000L).commit();
        run(17);
        assertTrue(manager.models.has("c"));
    }

    @Test
    public void sessionNeedsAllThreeValues() {
        appstate.SessionHolder.currentSession = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Key prefix under which the session fields are read from the default preferences.
        String p = "com.facebook.appevents.SessionInfo.";
        prefs.edit().putLong(p + "sessionStartTime", 1).putLong(p + "sessionEndTime", 2).commit();
        // Start and end times alone are not enough: without a session id, no SessionRecord is
        // built.
        run(16);
        assertNull(appstate.SessionHolder.currentSession);
        String id = UUID.randomUUID().toString();
        prefs.edit().putString(p + "sessionId", id).putInt(p + "interruptionCount", 3)
                .putString("com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage", "caller").commit();
        // With the id, interruption count and calling package present, id 16 builds the record
        // from the stored end time 2, count 3 and package "caller".
        run(16);
        appstate.SessionRecord s = appstate.SessionHolder.currentSession;
        assertEquals(id, s.sessionId.toString());
        assertEquals(2, s.endTime);
        assertEquals(3, s.interruptionCount);
        assertEquals("caller", s.sourceApplication.callingApplicationPackage);
        // A third run keeps the same record object rather than replacing it.
        run(16);
        assertSame(s, appstate.SessionHolder.currentSession);
    }

    @Test
    public void purchases() {
        List<String> inapp = new ArrayList<>();
        // A one-element array, so the anonymous service sees the flag change made after it was
        // created.
        boolean[] fail = {false};
        IInAppBillingService service = new IInAppBillingService() {
            public List getPurchases(String pkg, String type) {
                // In-app queries return the live list, so adding to inapp later changes what the
                // next query sees. Only subscription queries can be made to throw.
                if (!type.equals("subs")) return inapp;
                if (fail[0]) throw new IllegalStateException();
                return List.of("s1");
            }
            public List getPurchaseHistory(String pkg, String type) { return List.of("h1"); }
            public IBinder asBinder() { return null; }
        };
        Binder binder = new Binder();
        // attachInterface makes the binder hand back this very service object, which the
        // assertSame below relies on.
        binder.attachInterface(service, "com.android.vending.billing.IInAppBillingService");
        // Routes the bind for this component name to the fake binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), binder);
        run(15);
        // Binding completes through a main-looper callback, so the looper is idled before
        // billingService is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, billing.PurchaseLogger.billingService);

        run(13);
        inapp.add("p1");
        // Across the two id-13 runs, the log gains the history entry h1 and then the in-app entry
        // p1 that was added between them.
        run(13);
        assertEquals(List.of("Purchase h1", "Purchase p1"), logs("PurchaseLogger"));
        // Id 14 logs the in-app and the subscription entries, each with its own prefix.
        run(14);
        assertEquals(List.of("Purchase p1", "Subscription s1"), logs("PurchaseLogger").subList(2, 4));
        fail[0] = true;
        // With subscriptions throwing, BillingQuery is disabled, and the total of five lines is
        // one more than the four logged above.
        run(14, 13);
        assertEquals(5, logs("PurchaseLogger").size());
        assertTrue(shield.CrashGuard.disabledTargets.contains(billing.BillingQuery.class));
    }

    @Test
    public void callbacksInOrderThenDisabled() {
        List<Integer> calls = new ArrayList<>();
        // Cleared first so that only the callbacks added here run.
        j0_2.b.clear();
        j0_2.b.add((i0_2) ok -> calls.add(1));
        j0_2.b.add((i0_2) ok -> calls.add(2));
        j0_2.d.set(true);
        // Id 7 calls the entries of j0_2.b in list order and leaves j0_2.d false.
        run(7);
        assertEquals(List.of(1, 2), calls);
        assertFalse(j0_2.d.get());
        // With a throwing entry placed first, calls stays at two across both runs, j0_2.d still
        // ends false, and j0_2 lands in disabledTargets.
        j0_2.b.add(0, (i0_2) ok -> { throw new IllegalStateException(); });
        j0_2.d.set(true);
        run(7, 7);
        assertFalse(j0_2.d.get());
        assertEquals(2, calls.size());
        assertTrue(shield.CrashGuard.disabledTargets.contains(j0_2.class));
    }

    @Test
    public void pendingEvents() {
        j_2.a = new f_2() {
            // Two entries carry the name x, yet only one query per distinct name is expected.
            public Set d() { return Set.of(new b_2("x"), new b_2("x"), new b_2("y")); }
        };
        run(6);
        List<String> queried = logs("FetchedAppSettingsManager");
        // Sorted because set iteration order is unspecified.
        Collections.sort(queried);
        assertEquals(List.of("queryAppSettings(x, true)", "queryAppSettings(y, true)"), queried);
        f_2 old = j_2.a;
        // Id 5 logs m with the previous j_2.a and installs a different object in its place.
        run(5);
        assertEquals(List.of("m(" + old + ")"), logs("k_2"));
        assertNotSame(old, j_2.a);
        // Id 4 logs nothing while flushMode is 2 and logs d(2) when it is 0.
        flush.FlushSettings.flushMode = 2;
        run(4);
        assertTrue(logs("j_2").isEmpty());
        flush.FlushSettings.flushMode = 0;
        run(4);
        assertEquals(List.of("d(2)"), logs("j_2"));
        j_2.a = new f_2() {
            public Set d() { throw new IllegalStateException(); }
        };
        // A throwing d() makes id 6 fail and puts j_2 in disabledTargets.
        run(6, 6);
        assertTrue(shield.CrashGuard.disabledTargets.contains(j_2.class));
    }

    @Test
    public void rules() throws Exception {
        matching.RuleLoader.enabled = false;
        // Id -1 turns the rule loader on and queries settings for the application id "app" set in
        // setUp, passing false.
        run(-1);
        assertTrue(matching.RuleLoader.enabled);
        assertEquals(List.of("queryAppSettings(app, false)"), logs("FetchedAppSettingsManager"));
    }
}
