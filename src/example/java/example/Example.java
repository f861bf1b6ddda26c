/*
 * Does Unity's part for the plug-ins under Robolectric (the Android host): it calls them the way a
 * Unity script would and prints what each call returned and what Unity received. Not a test.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibratorManager;
import android.view.MotionEvent;
import android.view.Window;

import com.dalsafen.core.diagnostics.CoreDiagnostics;
import com.dalsafen.core.vibrations.CoreVibrations;
import com.elvilin.input.NativeTouchPlugin;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Runs under Robolectric, so each Android call below goes to Robolectric's shadows, which record
 * what the plug-ins send instead of reaching hardware or a real system service.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Runs this class's tests through JUnit and exits with 0 when all of them pass and 1
     * otherwise, so a script can check the result.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Example.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Robolectric's Log output goes to stdout, so the plug-ins' own log lines appear between
        // the printed results.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so it has a window whose
        // callback can receive touches later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any plug-in runs, because CoreVibrations below is built from
        // UnityPlayer.currentActivity rather than from the context passed in.
        UnityPlayer.currentActivity = activity;
        vibrations(activity);
        touches(activity);
        diagnostics(activity);
    }

    static void vibrations(Context context) {
        // The shadow of the default vibrator records each vibration it is asked for, which the
        // loop below reads back.
        ShadowVibrator vibrator = shadowOf(((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator());
        CoreVibrations vibrations = new CoreVibrations(UnityPlayer.currentActivity);
        System.out.println("hasVibrator() = " + vibrations.hasVibrator());
        vibrations.register(1, new int[] { 0, 2 }, new int[] { 0, 50 });
        vibrations.register(2, new int[] { 3 }, new int[] { 0 });
        // CallbackRunnable plays a delayed effect only while the vibrations are not suspended, so
        // suspension is cleared before playing.
        vibrations.setSuspended(false);
        for (int key = 1; key <= 2; key++) {
            // Robolectric's clock moves only when the looper runs a delayed task, so the printed
            // offsets follow the times the effects were scheduled for.
            long start = SystemClock.uptimeMillis();
            System.out.println("play(" + key + ", true)");
            vibrations.play(key, true);
            // Each effect reaches the vibrator at once or from the main looper at its offset.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Each pass prints what the vibrator holds, runs the tasks that are due now, then
            // stops when no delayed task is left or jumps to the next one.
            while (true) {
                if (vibrator.isVibrating()) {
                    VibrationAttributes attributes = (VibrationAttributes) vibrator.getVibrationAttributesFromLastVibration();
                    System.out.println("  vibrator received an effect at +" + (SystemClock.uptimeMillis() - start) + " ms, usage "
                            + VibrationAttributes.usageToString(attributes.getUsage()));
                }
                looper.idle();
                // A zero duration means the main looper has nothing scheduled.
                if (looper.getNextScheduledTaskTime().isZero()) {
                    break;
                }
                looper.runOneTask();
            }
        }
        // Called once both keys have been played.
        vibrations.dispose();
    }

    static void touches(Activity activity) {
        NativeTouchPlugin.initialize();
        // Runs whatever initialize() posted to the main thread, so that work is done before the
        // first event is dispatched.
        ShadowLooper.idleMainLooper();
        // The window's callback is the activity, so events enter the same way a real touch does.
        Window.Callback window = activity.getWindow().getCallback();
        // All three events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        // Each row holds the action, x and y. The action is kept as a float and cast back to int
        // when the event is built.
        float[][] steps = { { MotionEvent.ACTION_DOWN, 100, 200 }, { MotionEvent.ACTION_MOVE, 130, 240 }, { MotionEvent.ACTION_UP, 135, 250 } };
        for (float[] step : steps) {
            // The trailing 0 is the meta state, so no modifier keys are pressed.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], step[1], step[2], 0);
            window.dispatchTouchEvent(event);
            // The snapshot buffer holds six floats per touch, so copying count * 6 prints only the
            // filled part; for example, a count of 1 prints 6 values.
            int count = NativeTouchPlugin.pollInto();
            System.out.println(MotionEvent.actionToString((int) step[0]) + " -> pollInto() = " + count + ", snapshot [id, x, y, dx, dy, phase] "
                    + Arrays.toString(Arrays.copyOf(NativeTouchPlugin.snapshotBuffer, count * 6)));
        }
    }

    static void diagnostics(Activity activity) throws Exception {
        // The backend that the report template points at: it prints what arrives.
        CountDownLatch arrived = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on loopback; the template below reads that port
        // back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("server received " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " X-Game: "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " body " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with -1 sends a response that has no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            // Releases the await below once the first report has been printed.
            arrived.countDown();
        });
        server.start();

        CoreDiagnostics.start(activity, "Diagnostics");
        System.out.println("start(): versionCode = " + CoreDiagnostics.versionCode);
        CoreDiagnostics.setContext("level 3, boss fight");
        // The header array is read as name and then value; the server prints the X-Game value it
        // receives.
        CoreDiagnostics.setTemplate("http://127.0.0.1:" + server.getAddress().getPort() + "/reports",
                "{\"id\":\"%UID%\",\"at\":\"%TIME%\",\"data\":\"%PARAMS%\"}", new String[] { "X-Game", "survival" });
        CoreDiagnostics.reportLowMemory(180L);
        // The await waits at most 15 seconds, and its result is not checked, so a report that
        // never arrives still lets peekPending run.
        arrived.await(15, TimeUnit.SECONDS);
        System.out.println("peekPending() = " + CoreDiagnostics.peekPending(activity));
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);

        // The device records an ANR with a text trace, then a native crash with a tombstone; each
        // record carries the process state summary that setContext published.
        byte[] summary = ("kb1|" + CoreDiagnostics.versionCode + "|level 3, boss fight").getBytes(StandardCharsets.UTF_8);
        String process = activity.getApplicationInfo().processName;
        int pid = Process.myPid();
        String anrTrace = "----- pid " + pid + " at 2026-12-16 10:00:00 -----\nABI: 'arm64'\n\"main\" prio=5 tid=1 Blocked\n"
                + "  at com.elvilin.survival.Saves.write(Saves.java:88)\n"
                + "  native: #00 pc 000000000004e0ac  /apex/com.android.runtime/lib64/bionic/libc.so (syscall+28) (BuildId: 9a1b2c)\n"
                + "\"UnityMain\" prio=5 tid=22 Native\n  native: #00 pc 00000000001234f0  /data/app/base.apk!libunity.so (offset 0x1000) (Physics::step+64)\n"
                + "----- end " + pid + " -----\n";
        // Records added to this shadow are what the activity manager returns as the process's
        // historical exit reasons.
        ShadowActivityManager manager = shadowOf((ActivityManager) activity.getSystemService("activity"));
        manager.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setProcessName(process).setPid(pid)
                .setReason(ApplicationExitInfo.REASON_ANR).setProcessStateSummary(summary).setTimestamp(System.currentTimeMillis() - 60000L)
                .setTraceInputStream(new ByteArrayInputStream(anrTrace.getBytes(StandardCharsets.UTF_8))).build());
        // With a mark of 0 the ANR record is read; the returned JSON carries the "latest" value
        // used below.
        String exits = CoreDiagnostics.collectExits(activity, 0L);
        System.out.println("collectExits(0) = " + exits);

        // Tombstone: arch arm64, crashing thread 7, SIGSEGV at 0x10, and thread 7's frames.
        byte[] frame = concat(field(1, 0x1f00L), field(4, "Game::update"), field(5, 24L), field(6, "/data/app/lib/arm64/libgame.so"));
        byte[] tombstone = concat(field(1, 1L), field(6, 7L), field(10, concat(field(1, 11L), field(3, 1L), field(8, 1L), field(9, 0x10L))),
                field(16, concat(field(1, 7L), field(2, field(4, frame)))));
        // Its timestamp is one second ago, later than the ANR's sixty seconds ago.
        manager.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setProcessName(process).setPid(pid)
                .setReason(ApplicationExitInfo.REASON_CRASH_NATIVE).setProcessStateSummary(summary).setTimestamp(System.currentTimeMillis() - 1000L)
                .setTraceInputStream(new ByteArrayInputStream(tombstone)).build());
        long latest = new JSONObject(exits).getLong("latest");
        // Passing the first call's latest value as the mark asks for what came after the first
        // call, which is the tombstone added since.
        System.out.println("collectExits(" + latest + ") = " + CoreDiagnostics.collectExits(activity, latest));

        // A negative mark reports every record as a baseline, without reading the traces again.
        System.out.println("collectExitsAsync(-1)");
        CoreDiagnostics.collectExitsAsync(activity, -1L);
        // Joins the collector thread by name for up to 5 seconds, so its output prints before the
        // test ends; if the thread has already finished, nothing is joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CoreExitCollector")) {
                thread.join(5000L);
            }
        }
    }

    // One protobuf field: a varint for a Long, length-delimited bytes otherwise.
    static byte[] field(int number, Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean varint = value instanceof Long;
        byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : varint ? null : (byte[]) value;
        // The first value is the tag, number << 3 | wire type (0 for a varint, 2 for
        // length-delimited bytes); the second is the Long itself or the byte length, so field(1,
        // 1L) gives 0x08 0x01.
        for (long v : new long[] { number << 3 | (varint ? 0 : 2), varint ? (Long) value : bytes.length }) {
            // Writes 7 bits at a time, low bits first, with the high bit set on every byte but the
            // last; for example, 0x1f00 becomes 0x80 0x3E.
            for (; v > 0x7F; v >>>= 7) {
                out.write((int) (v & 0x7F) | 0x80);
            }
            out.write((int) v);
        }
        if (!varint) {
            // The payload follows its length; a Long has no payload.
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /**
     * Joins the parts in order. Nested messages are built with concat and then wrapped by field as
     * length-delimited bytes.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
