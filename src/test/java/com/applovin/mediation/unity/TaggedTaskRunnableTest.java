/*
 * Checks TaggedTaskRunnable, which holds three arguments plus an int tag and, when run, routes
 * them to the method the tag selects. A four-argument form with no tag schedules a pending event
 * instead. Results are observed through ShadowLog entries whose tag and message name the receiving
 * class and method, through fields of the targets, and through collections filled by test lambdas.
 * Failures thrown by a target are expected to be recorded in CrashGuard.disabledTargets.
 * clearGuard empties that set after each test, so one test's disabled classes do not carry into
 * the next.
 */
package com.applovin.mediation.unity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import backends.Backend;
import billing.*;
import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.*;
import com.facebook.*;
import com.facebook.login.*;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.ironsource.*;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.impressionData.*;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.ads.*;
import com.unity3d.ironsourceads.*;
import com.unity3d.mediation.*;
import com.unity3d.services.ads.operation.load.LoadOperationState;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.webview.WebView;
import com.vungle.ads.internal.downloader.*;
import com.vungle.ads.internal.load.*;
import com.vungle.ads.internal.model.Placement;
import com.vungle.ads.internal.network.Response;
import com.vungle.ads.internal.protos.Sdk;
import com.vungle.ads.internal.ui.VungleWebClient;
import com.vungle.ads.internal.util.LogEntry;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.logging.LogRecord;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import remote.RemoteBackend;
import scheduling.EventScheduler;
import shield.CrashGuard;
import transport.*;

@RunWith(RobolectricTestRunner.class)
public class TaggedTaskRunnableTest {
    @After
    public void clearGuard() {
        CrashGuard.disabledTargets.clear();
    }

    /**
     * Returns the most recent log entry of any tag; it throws if nothing has been logged.
     */
    private static ShadowLog.LogItem lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void continuationCompletesTheCallbacksTask() {
        // Tag 1 runs the continuation against the task held in the adapter's target and completes
        // that task with the continuation's outcome.
        app.bridge.CallbackAdapter source = new app.bridge.CallbackAdapter(8);
        com.facebook.bolts.g_2 task = (com.facebook.bolts.g_2) source.target;
        new TaggedTaskRunnable(source, (com.facebook.bolts.e_2) t -> "done", null, 1).run();
        // A returned value becomes the task's result.
        assertEquals("done", task.result);
        // A CancellationException from the continuation cancels a fresh task instead of failing
        // it.
        new TaggedTaskRunnable(source = new app.bridge.CallbackAdapter(8), (com.facebook.bolts.e_2) t -> { throw new java.util.concurrent.CancellationException(); }, null, 1).run();
        assertTrue(((com.facebook.bolts.g_2) source.target).cancelled);
        // The same task, already cancelled, cannot be cancelled again; the attempt logs a message
        // rather than throwing.
        new TaggedTaskRunnable(source, (com.facebook.bolts.e_2) t -> { throw new java.util.concurrent.CancellationException(); }, null, 1).run();
        assertEquals("Cannot cancel a completed task.", lastLog().msg);
        Exception failure = new java.io.IOException("offline");
        // Any other exception is stored as the task's failure in field f, as the very same object.
        new TaggedTaskRunnable(source = new app.bridge.CallbackAdapter(8), (com.facebook.bolts.e_2) t -> { throw failure; }, null, 1).run();
        assertSame(failure, ((com.facebook.bolts.g_2) source.target).f);
    }

    @Test
    public void slotsGoToTheirTargetInOrder() {
        Context c = RuntimeEnvironment.getApplication();
        View v = new View(c);
        android.webkit.WebView w = new android.webkit.WebView(c);
        // Each row holds the tag, the expected "LogTag method", then the three arguments. For
        // example, tag 4 with InitRequest, context and listener must log under E9 the message
        // d(request, context, listener).
        Object[][] rows = {
            {0, "MaxUnityAdManager G", new MaxUnityAdManager(), new MaxAd() {}, new MaxError() {}},
            {4, "E9 d", new InitRequest(), c, new InitListener() {}},
            {5, "Kb P", new Kb(), new AdapterNativeAdData(), new AdapterNativeAdViewBinder()},
            {6, "La g", Robolectric.buildActivity(Activity.class).get(), new La(), "p"},
            {7, "La l", new La(), new LevelPlayAdError(), new LevelPlayAdInfo()},
            {8, "Q1$c b", new Q1(), "n", new Q1.d_2()},
            {9, "X2$a b", new X2(), v, new View(c)},
            {10, "ab d", c, new LevelPlayInitRequest(), new LevelPlayInitListener() {}},
            {11, "ab$a c", new LevelPlayInitListener() {}, new i5_2(), new Sd()},
            {12, "d3_2 c", new d3_2(), new B9(), new f8_2()},
            {13, "e2_2 b", new e2_2(), new ImpressionDataListener() {}, new ImpressionData()},
            {14, "pa m", new LevelPlayAdInfo(), new LevelPlayAdError(), new pa()},
            {15, "y2 L", new y2(), v, new FrameLayout.LayoutParams(1, 2)},
            {16, "LoadOperationState b", new LoadOperationState(), new UnityAds.UnityAdsLoadError(), "m"},
            {17, "SdkProperties a", new IUnityAdsInitializationListener() {}, new UnityAds.UnityAdsInitializationError(), "m"},
            {18, "WebView b", new WebView(), "s", (ValueCallback<String>) x -> {}},
            {19, "AnalyticsClient c", new Sdk.SDKError.Reason(), "m", new LogEntry()},
            {20, "AssetDownloader a", new DownloadRequest(), new AssetDownloader(), new AssetDownloadListener() {}},
            {21, "BaseAdLoader$assetDownloadListener$1 b", new BaseAdLoader(), new DownloadRequest(), new AssetDownloadListener.DownloadError()},
            {22, "DefaultAdLoader$fetchAdMetadata$1 b", new DefaultAdLoader(), new Placement(), new Response()},
            {23, "VungleWebClient d", new VungleWebClient(), w, "s"},
            {24, "VungleWebClient c", new VungleWebClient(), new Handler(Looper.getMainLooper()), w}};
        for (Object[] r : rows) {
            // The arguments are passed as Object, so for each tag the runnable must cast them to
            // the types its target method takes.
            new TaggedTaskRunnable(r[2], r[3], r[4], (Integer) r[0]).run();
            // Log tags hold no spaces, so splitting on a space yields the tag and the method name.
            String[] to = ((String) r[1]).split(" ");
            assertEquals(to[0], lastLog().tag);
            // The message lists the arguments in constructor order, using their toString.
            assertEquals(to[1] + "(" + r[2] + ", " + r[3] + ", " + r[4] + ")", lastLog().msg);
        }
        List<Object> got = new ArrayList<>();
        ConfigContainer config = new ConfigContainer();
        // Tag 25 calls accept on a BiConsumer with the second and third arguments.
        new TaggedTaskRunnable((BiConsumer<String, ConfigContainer>) (k, cc) -> got.addAll(Arrays.asList(k, cc)), "k", config, 25).run();
        assertEquals(Arrays.asList("k", config), got);
    }

    @Test
    public void loginHandlersGetResultOrError() {
        LoginClient.Request q = new LoginClient.Request();
        Bundle b = new Bundle();
        List<Object> got = new ArrayList<>();
        // Holds the exception the handlers throw from i; null means i returns normally.
        s_2[] fail = {null};
        CustomTabLoginMethodHandler tab = new CustomTabLoginMethodHandler() {
            @Override public void i(Bundle v, LoginClient.Request r) { if (fail[0] != null) throw fail[0]; }
            @Override public void p(LoginClient.Request r, Bundle v, s_2 e) { got.addAll(Arrays.asList(r, v, e)); }
        };
        NativeAppLoginMethodHandler app = new NativeAppLoginMethodHandler() {
            @Override public void i(Bundle v, LoginClient.Request r) { if (fail[0] != null) throw fail[0]; }
            @Override public void o(Bundle v, LoginClient.Request r) { got.addAll(Arrays.asList(v, r)); }
            @Override public void n(LoginClient.Request r, Integer c, String m, String t) { got.addAll(Arrays.asList(r, c, m, t)); }
        };
        // Tag 2 calls i and then p(request, bundle, null); tag 3 calls i and then o(bundle,
        // request).
        new TaggedTaskRunnable(tab, q, b, 2).run();
        new TaggedTaskRunnable(app, q, b, 3).run();
        assertEquals(Arrays.asList(q, b, null, b, q), got);
        got.clear();
        // When i throws s_2, tag 2 passes the exception itself to p with a null bundle. Tag 3
        // instead calls n with a null code, the exception message and a null type.
        s_2 bad = fail[0] = new s_2("bad");
        new TaggedTaskRunnable(tab, q, b, 2).run();
        new TaggedTaskRunnable(app, q, b, 3).run();
        // For an a0_2 wrapping a request error with code 190, tag 3 passes that code, the message
        // "expired" and the type "OAuthException" to n.
        fail[0] = new a0_2(new FacebookRequestError(190, "OAuthException", "expired"), "x");
        new TaggedTaskRunnable(app, q, b, 3).run();
        assertEquals(Arrays.asList(q, null, bad, q, null, "bad", null, q, 190, "expired", "OAuthException"), got);
    }

    @Test
    public void urgentPostSetsHeaderPairsAndLogsOnlyFailedSends() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> got = new ArrayList<>();
        server.createContext("/", x -> {
            // Records the two header values the runnable sent; a missing header reads as null.
            got.add(x.getRequestHeaders().getFirst("X-A") + " " + x.getRequestHeaders().getFirst("X-B"));
            // Answers 500 with a four-byte body, which shows that an error status is not logged as
            // a failed send.
            x.sendResponseHeaders(500, 4);
            x.getResponseBody().write("oops".getBytes(UTF_8));
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/u";
        try {
            // Tag 26 posts the body to the URL. Header names and values alternate in the array,
            // and the trailing X-B has no value, so only X-A=1 arrives.
            new TaggedTaskRunnable(url, "hi".getBytes(UTF_8), new String[] {"X-A", "1", "X-B"}, 26).run();
        } finally {
            server.stop(0);
        }
        assertEquals(Arrays.asList("1 null"), got);
        // The 500 reply leaves no CoreDiagnostics log.
        assertTrue(ShadowLog.getLogsForTag("CoreDiagnostics").isEmpty());
        // With the server stopped, the connection fails and that exception is logged; a null
        // header array is accepted.
        new TaggedTaskRunnable(url, new byte[1], null, 26).run();
        assertTrue(lastLog().msg.startsWith("Urgent send failed: java.net.ConnectException"));
    }

    @Test
    public void billingQueryGoesThroughListenerProxyUnlessDisabled() throws Exception {
        BillingClient client = new BillingClient();
        BillingRequest r1 = new BillingRequest("inapp"), r2 = new BillingRequest("subs");
        int[] runs = {0};
        Runnable done = () -> runs[0]++;
        // Tags 27 and 28 query through the two bridge types. Each fills its request's purchases
        // with the client's empty result and runs the completion callback once.
        new TaggedTaskRunnable(new BillingBridge(client), r1, done, 27).run();
        new TaggedTaskRunnable(new ParamBillingBridge(client), r2, done, 28).run();
        assertEquals(2, runs[0]);
        assertEquals(Collections.emptyList(), r1.purchases);
        assertEquals(Collections.emptyList(), r2.purchases);
        // A bridge wrapping something that is not a client fails, and only BillingBridge is
        // disabled.
        new TaggedTaskRunnable(new BillingBridge("not a client"), r1, done, 27).run();
        assertEquals(Collections.singleton(BillingBridge.class), CrashGuard.disabledTargets);
        // Tag 27 now does nothing, so the callback count stays at two. Tag 28, with the other
        // bridge class, still runs, so disabling is per class.
        new TaggedTaskRunnable(new BillingBridge(client), r1, done, 27).run();
        assertEquals(2, runs[0]);
        new TaggedTaskRunnable(new ParamBillingBridge(client), r2, done, 28).run();
        assertEquals(3, runs[0]);
    }

    @Test
    public void eventGoesToTheBackendItsTargetNames() {
        EventScheduler s = new EventScheduler();
        // The remote backend carries metadata k=v, which it merges into each event it schedules.
        s.backendRegistry.put("remote", new RemoteBackend(Collections.singletonMap("k", "v")));
        s.backendRegistry.put("plain", new Backend() {});
        EventTarget t = new EventTarget("remote");
        PendingEvent e = new PendingEvent("p", Collections.singletonMap("a", "b"));
        List<String> warnings = new ArrayList<>();
        List<Exception> outcomes = new ArrayList<>();
        // Collects what each run reports: null on success, otherwise the exception.
        callbacks.ScheduleCallback cb = outcomes::add;
        java.util.logging.Handler h = new java.util.logging.Handler() {
            @Override public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // Scheduler warnings go through java.util.logging, so a handler on its logger captures
        // them. The handler is removed in finally so it does not outlive the test.
        EventScheduler.logger.addHandler(h);
        try {
            // The four-argument form schedules the event on the backend named by the target, then
            // reports the outcome to the callback.
            new TaggedTaskRunnable(s, t, cb, e).run();
            // An unregistered name logs a warning and reports IllegalArgumentException.
            new TaggedTaskRunnable(s, new EventTarget("none"), cb, e).run();
            // The plain backend makes scheduling fail with ClassCastException, which is logged as
            // a scheduling error and then reported.
            new TaggedTaskRunnable(s, new EventTarget("plain"), cb, e).run();
        } finally {
            EventScheduler.logger.removeHandler(h);
        }
        assertEquals(Collections.singleton(t), s.scheduled.keySet());
        PendingEvent got = s.scheduled.get(t).get(0);
        assertEquals("p", got.payload);
        // The scheduled copy holds the event's own metadata plus the backend's k=v.
        assertEquals(Map.of("a", "b", "k", "v"), got.metadata);
        assertEquals("Transport backend 'none' is not registered", warnings.get(0));
        assertTrue(warnings.get(1).startsWith("Error scheduling event class"));
        assertEquals(2, warnings.size());
        assertNull(outcomes.get(0));
        assertTrue(outcomes.get(1) instanceof IllegalArgumentException);
        assertTrue(outcomes.get(2) instanceof ClassCastException);
    }
}
