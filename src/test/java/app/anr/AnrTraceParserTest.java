/*
 * Checks AnrTraceParser and ExitTraceTask against hand-built inputs: text ANR traces given as
 * strings, and native tombstones encoded by a small protobuf writer kept in the test. Text parsing
 * keeps only chosen threads of one pid's block, and proto parsing keeps only the crashing thread.
 * Both report frames together with a modules table that the frames point into by index. Both are
 * checked for their frame and size caps, for a status field in place of frames when nothing is
 * found, and for throwing IllegalStateException on bad input or a passed deadline. ExitTraceTask
 * runs on Robolectric-built exit records to see how missing or failing trace streams are reported.
 */
package app.anr;

import static org.junit.Assert.*;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class AnrTraceParserTest {
    /**
     * The expired cases pass System.nanoTime() - 1, so deadlines are nanoTime instants, and the
     * largest long never passes.
     */
    static final long LATER = Long.MAX_VALUE;
    /**
     * Has three pid blocks, and only 222 holds the arch line and the threads under test. In 222
     * the first "main" (tid 1) and "UnityMain" are kept, while "Signal Catcher" and the later
     * "main" (tid 99) are dropped.
     */
    public static final String TEXT = "----- pid 111 at 2024-01-01 -----\n\"main\" prio=5 tid=1 Native\n  at a.B.c(B.java:1)\n----- end 111 -----\n"
            + "----- pid 222 at 2024-01-01 -----\nABI: 'arm64'\n\"main\" prio=5 tid=1 Native\n  at com.example.Foo.run(Foo.java:10)\n"
            + "  native: #00 pc 000000000004E0AC  /apex/lib64/bionic/libc.so (syscall+28) (BuildId: abc123)\n"
            + "  native: #01 pc 0000000000001000  /data/app/x/base.apk!libgame.so (offset 0x1000) (Game::tick+16)\n"
            + "  native: #02 pc 0000000000002000  /apex/lib64/bionic/libc.so (BuildId: abc123)\n"
            + "\"Signal Catcher\" daemon prio=10 tid=3 Runnable\n  at not.Kept.run(Kept.java:1)\n"
            + "\"UnityMain\" prio=5 tid=20 Blocked\n  native: #00 pc 10  /system/lib64/libunity.so (??)\n"
            + "\"main\" prio=5 tid=99 Runnable\n  at second.Main.run(Main.java:1)\n----- end 222 -----\n"
            + "----- pid 333 at 2024-01-01 -----\n";

    /**
     * Parses the trace for the given pid and reads the returned string as JSON.
     */
    static JSONObject text(String trace, int pid) throws Exception {
        return new JSONObject(AnrTraceParser.parseTextTrace(trace.getBytes(StandardCharsets.UTF_8), LATER, pid));
    }

    @Test
    public void textTraceKeepsTheFirstMainAndUnityMainOfThePidBlock() throws Exception {
        JSONObject json = text(TEXT, 222);
        // The 'arm64' line comes back as the ABI name "arm64-v8a".
        assertEquals("arm64-v8a", json.getString("arch"));
        // status appears only when no frames were selected.
        assertFalse(json.has("status"));
        JSONArray threads = json.getJSONArray("threads");
        assertEquals(2, threads.length());
        JSONObject main = threads.getJSONObject(0);
        assertEquals("Native", main.getString("state"));
        // Modules are listed once each, so both libc.so frames share index 0. libgame.so is taken
        // from after the '!' in the apk path and, having no BuildId, gets an empty build id.
        assertEquals("[[\"libc.so\",\"abc123\"],[\"libgame.so\",\"\"]]", main.getJSONArray("modules").toString());
        // Java frames stay strings, and native frames become [module index, pc, symbol, offset].
        // The pc keeps its zero padding but is lowercased, and the decimal offset is written in
        // hex: syscall+28 gives "0x1c" and Game::tick+16 gives "0x10". Frame #02 has no symbol, so
        // only index and pc remain.
        assertEquals("[\"com.example.Foo.run(Foo.java:10)\",[0,\"0x000000000004e0ac\",\"syscall\",\"0x1c\"],"
                + "[1,\"0x0000000000001000\",\"Game::tick\",\"0x10\"],[0,\"0x0000000000002000\"]]", main.getJSONArray("frames").toString());
        JSONObject unity = threads.getJSONObject(1);
        assertEquals("UnityMain", unity.getString("name"));
        assertEquals("Blocked", unity.getString("state"));
        // Here the pc text "10" is only prefixed and the "??" symbol is dropped; index 0 points
        // into this thread's own modules list.
        assertEquals("[[0,\"0x10\"]]", unity.getJSONArray("frames").toString());
        // A pid with no block, and a block with neither "main" nor "UnityMain", both give
        // no_selected_frames; the second block also has no end line.
        assertEquals("no_selected_frames", text(TEXT, 444).getString("status"));
        assertEquals("no_selected_frames", text("----- pid 5 at x -----\n\"other\" prio=5 tid=2 Native\n  at a.B.c(B.java:1)\n", 5).getString("status"));
    }

    @Test
    public void textTraceCapsFramesAndBytes() throws Exception {
        StringBuilder many = new StringBuilder("----- pid 7 at x -----\n\"main\" prio=5 tid=1 Runnable\n");
        // Thirteen Java frames, one more than the 12-frame cap.
        for (int i = 0; i < 13; i++) {
            many.append("  at a.B.m").append(i).append("(B.java:1)\n");
        }
        JSONObject thread = text(many.toString(), 7).getJSONArray("threads").getJSONObject(0);
        assertEquals(12, thread.getJSONArray("frames").length());
        assertTrue(thread.getBoolean("truncated"));

        StringBuilder big = new StringBuilder("----- pid 7 at x -----\n\"main\" prio=5 tid=1 Runnable\n");
        String symbol = "s".repeat(120);
        for (int i = 0; i < 10; i++) {
            // Ten native frames, each with its own long library name and a 120-character symbol,
            // so the byte cap is reached before the frame cap.
            big.append("  native: #0").append(i).append(" pc ").append(i + 1).append("  /lib/lib").append("x".repeat(80)).append(i)
                    .append(".so (").append(symbol).append("+1)\n");
        }
        thread = text(big.toString(), 7).getJSONArray("threads").getJSONObject(0);
        int frames = thread.getJSONArray("frames").length();
        assertTrue(frames > 0 && frames < 10);
        // Each frame brings a new module, so a dropped frame must also drop its module.
        assertEquals(frames, thread.getJSONArray("modules").length());
        assertTrue(thread.getBoolean("truncated"));
        // The thread's JSON must stay within 1918 UTF-8 bytes.
        assertTrue(thread.toString().getBytes(StandardCharsets.UTF_8).length <= 1918);
    }

    // Protobuf writer: pairs of field number and value (Long as varint, String or byte[] as bytes).
    public static byte[] msg(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            int field = (Integer) fields[i];
            Object value = fields[i + 1];
            if (value instanceof Long) {
                // Longs use wire type 0, with a tag of just field << 3; field 16 gives tag 128,
                // written as the two bytes 0x80 0x01.
                varint(out, field << 3);
                varint(out, (Long) value);
            } else {
                byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
                // Strings and byte arrays use wire type 2, written as tag, length varint, then the
                // bytes; a String is UTF-8 encoded first.
                varint(out, field << 3 | 2);
                varint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the value seven bits at a time, low bits first, with the high bit set on every byte
     * but the last: 300 becomes 0xAC 0x02. The unsigned shift lets a negative value end after ten
     * bytes.
     */
    static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Field 6 names thread 7 as the crashing one, and thread 3 carries a frame of its own, so
     * reading the wrong thread would show. Field 1 value 1 reads back as arm64-v8a. Field 10 holds
     * signal 11, code 1 and fault 0xdead, and field 14 holds the abort message.
     */
    public static byte[] tombstone(String abort, byte[]... frames) {
        byte[] frameList = new byte[0];
        for (byte[] frame : frames) {
            // Each frame becomes a repeated field 4, and the concatenation is thread 7's field 2
            // body.
            frameList = concat(frameList, msg(4, frame));
        }
        return msg(1, 1L, 6, 7L, 10, msg(1, 11L, 3, 1L, 8, 1L, 9, 0xdeadL), 14, abort,
                16, msg(1, 3L, 2, msg(4, msg(1, 1L))), 16, msg(1, 7L, 2, frameList));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static JSONObject proto(byte[] data) throws Exception {
        return new JSONObject(AnrTraceParser.parseProtoTrace(data, LATER));
    }

    @Test
    public void protoTraceReadsTheCrashingThread() throws Exception {
        // Frame fields, as the assertions read them back: 1 is the pc, 4 the function, 5 its
        // offset, 6 the module path and 8 the build id.
        JSONObject json = proto(tombstone("terminating",
                msg(1, 4096L, 8, "ab12", 4, "foo", 5, 16L, 6, "/system/lib64/libc.so"), msg(1, 8L, 6, "/x/libgame.so"),
                msg(1, 9L, 8, "zz", 6, "/system/lib64/libc.so")));
        assertEquals("arm64-v8a", json.getString("arch"));
        assertEquals(11, json.getInt("signal"));
        assertEquals(1, json.getInt("code"));
        assertEquals("0xdead", json.getString("fault"));
        assertEquals("terminating", json.getString("abort_message"));
        // Modules are keyed by name and build id together. libc.so with "ab12" and libc.so with
        // none are two entries, which gives the third frame index 2.
        assertEquals("[[\"libc.so\",\"ab12\"],[\"libgame.so\",\"\"],[\"libc.so\",\"\"]]", json.getJSONArray("modules").toString());
        // pc 4096 prints as "0x1000" and offset 16 as "0x10"; frames without a function keep only
        // index and pc.
        assertEquals("[[0,\"0x1000\",\"foo\",\"0x10\"],[1,\"0x8\"],[2,\"0x9\"]]", json.getJSONArray("frames").toString());
        assertFalse(json.has("status"));
        // "terminating" is kept as is, while "secret" comes back as "[redacted]", and an empty
        // message leaves the key out.
        assertEquals("[redacted]", proto(tombstone("secret", msg(1, 1L))).getString("abort_message"));
        assertFalse(proto(tombstone("", msg(1, 1L))).has("abort_message"));
        // A crashing thread with no frames gives no_frames. A crashing id (9) that matches no
        // thread (only 3 exists) gives no_crashing_thread.
        assertEquals("no_frames", proto(tombstone("")).getString("status"));
        assertEquals("no_crashing_thread", proto(msg(1, 0L, 6, 9L, 16, msg(1, 3L))).getString("status"));
        // Field 1 value 0 reads back as armeabi-v7a.
        assertEquals("armeabi-v7a", proto(msg(1, 0L)).getString("arch"));
    }

    @Test
    public void protoTraceCapsFramesAndBytes() throws Exception {
        // Twenty-five small frames, one over the 24-frame cap.
        byte[][] small = new byte[25][];
        for (int i = 0; i < small.length; i++) {
            small[i] = msg(1, (long) i, 6, "/l/libc.so");
        }
        JSONObject json = proto(tombstone("", small));
        assertEquals(24, json.getJSONArray("frames").length());
        assertTrue(json.getBoolean("truncated"));

        byte[][] big = new byte[20][];
        for (int i = 0; i < big.length; i++) {
            // Twenty frames with 128-character names and distinct long module paths reach the size
            // cap first. This cap counts the JSON's characters (4064), whereas the text check
            // counts UTF-8 bytes.
            big[i] = msg(1, (long) i, 4, "f".repeat(128), 6, "/l/lib" + "x".repeat(80) + i + ".so");
        }
        json = proto(tombstone("", big));
        int frames = json.getJSONArray("frames").length();
        assertTrue(frames > 0 && frames < 20);
        assertEquals(frames, json.getJSONArray("modules").length());
        assertTrue(json.getBoolean("truncated"));
        assertTrue(json.toString().length() <= 4064);
    }

    @Test
    public void malformedProtoAndExpiredDeadlineStop() {
        byte[][] bad = { { 0x08 }, { 0x00 }, { 0x0B }, { 0x12, 0x05, 0x01 }, { 0x08, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x02 }, { 0x0A, 0x00 } };
        // Each array must make parseProtoTrace throw IllegalStateException.
        for (byte[] data : bad) {
            assertThrows(IllegalStateException.class, () -> AnrTraceParser.parseProtoTrace(data, LATER));
        }
        // A deadline one nanosecond past stops even valid input, in both parsers.
        assertThrows(IllegalStateException.class, () -> AnrTraceParser.parseProtoTrace(msg(1, 1L), System.nanoTime() - 1));
        assertThrows(IllegalStateException.class, () -> AnrTraceParser.parseTextTrace(new byte[1], System.nanoTime() - 1, 1));
    }

    @Test
    public void readStreamWithLimitStopsPastFourMebibytes() throws Exception {
        // 4194304 bytes is exactly 4 MiB and is read whole; one byte more throws.
        assertEquals(4194304, AnrTraceParser.readStreamWithLimit(new ByteArrayInputStream(new byte[4194304]), LATER).length);
        assertThrows(IllegalStateException.class,
                () -> AnrTraceParser.readStreamWithLimit(new ByteArrayInputStream(new byte[4194305]), LATER));
    }

    /**
     * Builds an exit record for pid 222 and returns the JSON string that ExitTraceTask produces
     * for it.
     */
    static String exitTrace(ApplicationExitInfoBuilder builder, boolean nativeFormat) throws Exception {
        return (String) new ExitTraceTask(builder.setPid(222).build(), nativeFormat).call();
    }

    @Test
    public void exitTraceTaskReportsMissingAndUnreadableTraces() throws Exception {
        // With no trace stream the result holds only the version and the status "missing".
        assertEquals("{\"v\":1,\"status\":\"missing\"}", exitTrace(ApplicationExitInfoBuilder.newBuilder(), false));
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                // A stream that fails on its first read is reported as "unreadable" instead of
                // throwing.
                throw new IOException("gone");
            }
        };
        assertEquals("{\"v\":1,\"status\":\"unreadable\"}", exitTrace(ApplicationExitInfoBuilder.newBuilder().setTraceInputStream(broken), false));
        // The one-byte input that parseProtoTrace rejects above gives the same status with the
        // native-format flag set.
        assertEquals("{\"v\":1,\"status\":\"unreadable\"}",
                exitTrace(ApplicationExitInfoBuilder.newBuilder().setTraceInputStream(new ByteArrayInputStream(new byte[] { 0x08 })), true));
    }
}
