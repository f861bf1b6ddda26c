/*
 * Exercises CoreDiagnostics, a static diagnostics service, against a local HTTP server that
 * records each request's method, X-Key header and body. setUp clears appContext, calls start, and
 * points the upload template at the server. The tests then check several things: the process state
 * summary captured by SummaryShadow, urgent sends through the shared executor, the stored pending
 * low-memory record, the memory poll run by DispatchTask id 11, and exit collection from shadowed
 * ApplicationExitInfo records. Results handed onward are checked as UnitySendMessage lines logged
 * under the UnityPlayer tag.
 */
package com.dalsafen.core.diagnostics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.os.Process;

import app.anr.AnrTraceParserTest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreDiagnosticsTest.SummaryShadow.class)
public class CoreDiagnosticsTest {
    @Implements(ActivityManager.class)
    public static class SummaryShadow extends ShadowActivityManager {
        /**
         * The last bytes passed to setProcessStateSummary, so tests can read the published
         * summary.
         */
        static byte[] summary;

        @Implementation
        protected void setProcessStateSummary(byte[] state) {
            summary = state;
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    /**
     * Holds four requests, and add throws once it is full, so each test must stay within that.
     */
    BlockingQueue<String> received = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        // Cleared so that start sees no previous context when it is called again for this test.
        CoreDiagnostics.appContext = null;
        CoreDiagnostics.start(app, "Diagnostics");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is reduced to "METHOD X-Key body"; a 204 with length -1 means a reply
            // with no body.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Key") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // Header names and values alternate; the trailing Dangling name has no value.
        CoreDiagnostics.setTemplate("http://127.0.0.1:" + server.getAddress().getPort() + "/report",
                "{\"uid\":\"%UID%\",\"time\":\"%TIME%\",\"params\":\"%PARAMS%\"}", new String[] { "X-Key", "k1", "Dangling" });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Counts live threads with exactly this name.
     */
    static long threads(String name) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && t.isAlive()).count();
    }

    @Test
    public void startKeepsTheVersionAndPublishesTheSummaryOnce() {
        assertSame(app, CoreDiagnostics.appContext);
        assertEquals("798", CoreDiagnostics.versionCode);
        assertEquals("kb1|798|", new String(SummaryShadow.summary, StandardCharsets.UTF_8));
        // Poller threads from earlier tests' start calls may still be running, so the count is
        // compared before and after rather than against one.
        long pollers = threads("CoreDiagnostics");
        assertTrue(pollers > 0);
        // A second start only updates the object name and starts no further poller.
        CoreDiagnostics.start(app, "Renamed");
        assertEquals("Renamed", CoreDiagnostics.unityObjectName);
        assertEquals(pollers, threads("CoreDiagnostics"));

        CoreDiagnostics.setContext("level 3");
        assertEquals("kb1|798|level 3", new String(SummaryShadow.summary, StandardCharsets.UTF_8));
        // The summary is capped at 128 bytes of UTF-8. The 8-byte prefix plus 119 'a' plus the
        // 2-byte é would make 129, so é is dropped whole rather than split, giving 127.
        CoreDiagnostics.setContext("a".repeat(119) + "é");
        assertEquals(127, SummaryShadow.summary.length);
        // With 118 'a' the same text fits exactly: 8 + 118 + 2 = 128.
        CoreDiagnostics.setContext("a".repeat(118) + "é");
        assertEquals(128, SummaryShadow.summary.length);
    }

    @Test
    public void sendUrgentPostsTheFilledTemplate() throws Exception {
        assertTrue(CoreDiagnostics.sendUrgent("u-1", 42L, "{\"a\":1}"));
        // The template's quoted %TIME% becomes the bare number 42, and the params JSON is escaped
        // inside its string. The X-Key header carries k1.
        assertEquals("POST k1 {\"uid\":\"u-1\",\"time\":42,\"params\":\"{\\\"a\\\":1}\"}", received.poll(10, TimeUnit.SECONDS));

        CountDownLatch hold = new CountDownLatch(1);
        Runnable blocker = () -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        };
        // Full once all three workers wait and the 16 queue slots are taken.
        while (CoreDiagnostics.executor.getActiveCount() < 3 || CoreDiagnostics.executor.getQueue().remainingCapacity() > 0) {
            // A rejected submission is retried after a short sleep, until the loop condition sees
            // the pool saturated.
            try {
                CoreDiagnostics.executor.execute(blocker);
            } catch (RejectedExecutionException full) {
                Thread.sleep(20);
            }
        }
        // With no room in the executor, sendUrgent reports false instead of blocking.
        assertFalse(CoreDiagnostics.sendUrgent("u-2", 1L, "{}"));
        // Releases the blockers so that the pool drains.
        hold.countDown();
        CoreDiagnostics.setTemplate(null, null, null);
        // With no template set, sendUrgent also returns false.
        assertFalse(CoreDiagnostics.sendUrgent("u-3", 1L, "{}"));
    }

    @Test
    public void lowMemoryIsStoredSentAndHandedToUnity() throws Exception {
        // The record is stored as pending and uploaded. The stored copy has no sent field, while
        // the copy handed onward ends with "sent":true.
        CoreDiagnostics.reportLowMemory(100L);
        JSONObject pending = new JSONObject(CoreDiagnostics.peekPending(app));
        assertEquals(100, pending.getInt("avail_mb"));
        assertFalse(pending.has("sent"));
        String uid = pending.getString("uid");
        assertTrue(received.poll(10, TimeUnit.SECONDS).contains(uid));
        String message = ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
        assertTrue(message.startsWith("UnitySendMessage(Diagnostics, OnNativeMemoryWarning, {\"uid\":\"" + uid));
        assertTrue(message.endsWith("\"sent\":true})"));

        // clearPending removes the record only when the uid matches the stored one.
        CoreDiagnostics.clearPending(app, "another");
        assertNotNull(CoreDiagnostics.peekPending(app));
        CoreDiagnostics.clearPending(app, uid);
        assertNull(CoreDiagnostics.peekPending(app));
    }

    @Test
    public void memoryPollReportsWhenMemoryTurnsLowWhileVisible() throws Exception {
        ActivityManager manager = (ActivityManager) app.getSystemService("activity");
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        // 300000000 bytes divided by 1048576 is 286.1, which is stored as 286 in avail_mb.
        low.availMem = 300000000L;
        shadowOf(manager).setMemoryInfo(low);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        // The own process is reported as visible, the state in which the poll is expected to
        // report low memory.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        // Id 11 runs the memory poll on its own thread. The test waits up to 80 × 100 ms for a
        // pending record and then interrupts the thread.
        Thread poll = new Thread(new app.tasks.DispatchTask(11));
        poll.start();
        for (int i = 0; i < 80 && CoreDiagnostics.peekPending(app) == null; i++) {
            Thread.sleep(100);
        }
        poll.interrupt();
        assertEquals(286, new JSONObject(CoreDiagnostics.peekPending(app)).getInt("avail_mb"));
    }

    static ApplicationExitInfo exit(long time, int reason, byte[] trace) {
        // Builds an exit record for a fixed pid and process name, with the given time, reason and
        // trace bytes.
        return ApplicationExitInfoBuilder.newBuilder().setTimestamp(time).setPid(222).setProcessName("com.elvilin.survival")
                .setReason(reason).setTraceInputStream(new ByteArrayInputStream(trace)).build();
    }

    @Test
    public void collectExitsReadsBothBacktracesAndReportsThemToUnity() throws Exception {
        ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService("activity"));
        manager.addApplicationExitInfo(exit(1000L, ApplicationExitInfo.REASON_ANR, AnrTraceParserTest.TEXT.getBytes(StandardCharsets.UTF_8)));
        manager.addApplicationExitInfo(exit(2000L, ApplicationExitInfo.REASON_CRASH_NATIVE,
                AnrTraceParserTest.tombstone("terminating", AnrTraceParserTest.msg(1, 8L, 6, "/x/libgame.so"))));
        // Both traces are read in one pass, one after the other; records come newest-added first.
        JSONObject json = new JSONObject(CoreDiagnostics.collectExits(app, 0L));
        // latest is the newest timestamp seen, 2000. Neither record goes to exits; both go to
        // crashes.
        assertEquals(2000L, json.getLong("latest"));
        assertEquals(0, json.getJSONArray("exits").length());
        JSONArray crashes = json.getJSONArray("crashes");
        // The native crash's frame list holds one pair: 0 and the address 8, written as the hex
        // string 0x8.
        assertEquals("[[0,\"0x8\"]]", new JSONObject(crashes.getJSONObject(0).getString("backtrace")).getJSONArray("frames").toString());
        // The ANR trace yields two threads.
        assertEquals(2, new JSONObject(crashes.getJSONObject(1).getString("backtrace")).getJSONArray("threads").length());

        // A record stamped Long.MAX_VALUE does not push latest past the current time.
        manager.addApplicationExitInfo(exit(Long.MAX_VALUE, ApplicationExitInfo.REASON_USER_REQUESTED, new byte[0]));
        assertTrue(new JSONObject(CoreDiagnostics.collectExits(app, -5L)).getLong("latest") <= System.currentTimeMillis());

        // The async variant runs on a thread named CoreExitCollector. The loop waits up to five
        // seconds for that thread to end before the last message is read.
        CoreDiagnostics.collectExitsAsync(app, Long.MAX_VALUE);
        for (int i = 0; i < 50 && threads("CoreExitCollector") > 0; i++) {
            Thread.sleep(100);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("UnitySendMessage(Diagnostics, OnNativeExits, {\"latest\":"));
    }
}
