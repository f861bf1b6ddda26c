/*
 * Converts an exit trace into a size-capped JSON string. parseTextTrace walks a text dump line by
 * line, keeps only the block whose pid header matches the given pid, and records frames of the
 * first "main" and "UnityMain" threads. parseProtoTrace reads the protobuf form twice: first for
 * architecture, crashing thread id, signal and abort message, then for that thread's frames. Both
 * build a module table of [library, buildId] pairs that frames point into by index, and both call
 * checkDeadline in every loop.
 */
package app.anr;

import com.ironsource.sdk.controller.b0_2;

import f6.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnrTraceParser {
    public static final ThreadPoolExecutor executor;
    /**
     * Group 1 is the hex pc (up to 16 digits, with an optional 0x), group 2 the mapping path, and
     * group 3 the rest of the line, holding the offset, symbol and BuildId parts.
     */
    public static final Pattern framePattern = Pattern.compile("^(?:native: )?#\\d+\\s+pc\\s+(?:0x)?([0-9a-fA-F]{1,16})\\s+(\\S+)(.*)$");
    public static final Pattern buildIdPattern = Pattern.compile("\\(BuildId: ([0-9a-fA-F]{1,128})\\)");
    public static final Pattern pidHeaderPattern = Pattern.compile("^-{5} pid ([0-9]+) .*-$");

    static {
        // With core size 0, a maximum of 1 and a SynchronousQueue, the pool runs at most one
        // worker and keeps no queue. The idle thread ends after 10 seconds, and a task offered
        // while the worker is busy goes to the rejection handler.
        executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new com.applovin.impl.communicator.a_2(2));
    }

    public static String parseTextTrace(byte[] data, long deadlineNanos, int pid) throws JSONException {
        String content = new String(data, StandardCharsets.UTF_8);
        JSONArray threads = new JSONArray();
        JSONObject json = new JSONObject().put("v", 1).put("type", "anr").put("threads", threads);
        
        // inPidBlock gates all work, and the two captured flags make only the first thread of each
        // name count. currentThread is the thread that frames attach to, and it is null while
        // lines are to be ignored.
        int start = 0;
        boolean inPidBlock = false;
        boolean pidFound = false;
        boolean mainCaptured = false;
        boolean unityMainCaptured = false;
        JSONObject currentThread = null;

        while (start < content.length()) {
            checkDeadline(deadlineNanos);
            
            int newline = content.indexOf('\n', start);
            if (newline < 0) {
                newline = content.length();
            }
            
            // Lines over 1024 chars are treated as empty. If such a line is a thread header, it
            // also clears currentThread, so the frames after it are not added to the previous
            // thread.
            boolean truncated = (newline - start > 1024);
            if (truncated && content.charAt(start) == '"') {
                currentThread = null;
            }
            
            String line = truncated ? "" : content.substring(start, newline).trim();
            start = newline + 1;
            
            Matcher pidMatcher = pidHeaderPattern.matcher(line);
            if (pidMatcher.matches()) {
                // The first matching header sets inPidBlock. A non-matching header leaves it false
                // and scanning goes on to the next header, but any header after a match ends the
                // parse.
                if (pidFound) {
                    break;
                }
                pidFound = pidMatcher.group(1).equals(Integer.toString(pid));
                inPidBlock = pidFound;
                currentThread = null;
                continue;
            }
            
            if (!inPidBlock) {
                continue;
            }
            if (line.startsWith("----- end ")) {
                break;
            }
            
            if (line.startsWith("ABI: '")) {
                if (line.equals("ABI: 'arm64'")) {
                    json.put("arch", "arm64-v8a");
                } else if (line.equals("ABI: 'arm'")) {
                    json.put("arch", "armeabi-v7a");
                }
            }
            
            if (!line.startsWith("\"")) {
                // Frames attach only to a selected thread not yet flagged truncated; once set, the
                // flag freezes that thread for the rest of its block.
                if (currentThread != null && !currentThread.optBoolean("truncated")) {
                    JSONArray frames = currentThread.getJSONArray("frames");
                    JSONArray modules = currentThread.getJSONArray("modules");
                    Object newFrame = null;
                    boolean addedModule = false;

                    // Java frames such as "at com.example.Foo.run(Foo.java:10)" are stored as
                    // plain strings without the "at " prefix.
                    if (line.matches("at [A-Za-z0-9_.$<>-]+\\s*\\([A-Za-z0-9_.$: -]+\\)")) {
                        newFrame = line.substring(3);
                    } else {
                        Matcher frameMatcher = framePattern.matcher(line);
                        if (frameMatcher.matches()) {
                            String lib = extractLibraryName(frameMatcher.group(2));
                            String details = frameMatcher.group(3);
                            String buildId = "";
                            Matcher buildIdMatcher = buildIdPattern.matcher(details);
                            if (buildIdMatcher.find()) {
                                buildId = buildIdMatcher.group(1);
                            }
                            
                            // Modules are deduplicated by library and build id. E.g. with
                            // [["libc.so",""]] present, another libc.so frame without a BuildId
                            // points at index 0, while a new library is appended at index 1.
                            // addedModule records the append so it can be undone.
                            int moduleIndex = -1;
                            for (int i = 0; i < modules.length(); i++) {
                                JSONArray mod = modules.getJSONArray(i);
                                if (lib.equals(mod.getString(0)) && buildId.equals(mod.getString(1))) {
                                    moduleIndex = i;
                                    break;
                                }
                            }
                            
                            if (moduleIndex < 0) {
                                addedModule = true;
                            }
                            if (addedModule) {
                                moduleIndex = modules.length();
                                modules.put(new JSONArray().put(lib).put(buildId));
                            }
                            
                            JSONArray nativeFrame = new JSONArray().put(moduleIndex)
                                              .put("0x" + frameMatcher.group(1).toLowerCase(Locale.ROOT));
                            
                            // The symbol is what remains after BuildId is removed, and a leading
                            // "(offset 0x…)" group is dropped, so "(offset 0x1000) (foo+12)"
                            // becomes "(foo+12)".
                            String symPart = buildIdPattern.matcher(frameMatcher.group(3)).replaceAll("").trim();
                            if (symPart.startsWith("(offset ")) {
                                int closeParen = symPart.indexOf(')');
                                symPart = closeParen < 0 ? "" : symPart.substring(closeParen + 1).trim();
                            }
                            
                            if (symPart.startsWith("(") && symPart.endsWith(")")) {
                                symPart = symPart.substring(1, symPart.length() - 1);
                                // A name over 128 chars or with other characters is blanked, which
                                // leaves the frame without a symbol.
                                if (symPart.length() > 128 || !symPart.matches("[A-Za-z0-9_.$:<>(), *&~+\\[\\]-]*")) {
                                    symPart = "";
                                }
                                
                                int lastPlus = symPart.lastIndexOf('+');
                                // The offset after the last '+' is decimal, and a limit of 18
                                // digits keeps Long.parseLong in range; "foo+12" yields
                                // ["foo","0xc"]. A name without an offset gets "0x0".
                                if (lastPlus >= 0 && symPart.substring(lastPlus + 1).matches("[0-9]{1,18}")) {
                                    nativeFrame.put(symPart.substring(0, lastPlus))
                                            .put(formatHex(Long.parseLong(symPart.substring(lastPlus + 1))));
                                } else if (!symPart.isEmpty()) {
                                    nativeFrame.put(symPart).put("0x0");
                                }
                            }
                            newFrame = nativeFrame;
                        }
                    }

                    if (newFrame != null) {
                        frames.put(newFrame);
                        // The caps are 12 frames, or 1918 bytes for the serialized thread. The
                        // frame that crosses a cap is removed with any module it added, and the
                        // thread is flagged truncated.
                        if (frames.length() > 12 || currentThread.toString().getBytes(StandardCharsets.UTF_8).length > 1918) {
                            frames.remove(frames.length() - 1);
                            if (addedModule) {
                                modules.remove(modules.length() - 1);
                            }
                            currentThread.put("truncated", true);
                        }
                    }
                }
                continue;
            }
            
            String threadName = null;
            // Only the first thread of each name is captured, so a later thread with the same name
            // clears currentThread instead.
            if (line.startsWith("\"main\" ") && !mainCaptured) {
                mainCaptured = true;
                threadName = "main";
            } else if (line.startsWith("\"UnityMain\" ") && !unityMainCaptured) {
                unityMainCaptured = true;
                threadName = "UnityMain";
            }
            
            if (threadName != null) {
                currentThread = new JSONObject().put("name", threadName).put("modules", new JSONArray()).put("frames", new JSONArray());
                // The state is the last space-separated token of the header, kept only if it is
                // listed; e.g. "\"main\" prio=5 tid=1 Native" gives "Native".
                String state = line.substring(line.lastIndexOf(' ') + 1);
                if (state.matches("Runnable|Native|Blocked|Waiting|TimedWaiting|Sleeping|Suspended")) {
                    currentThread.put("state", state);
                }
                threads.put(currentThread);
            } else {
                // Frames of any other thread are not collected.
                currentThread = null;
            }
        }

        // The status is added when no selected thread got a frame, which also covers a missing pid
        // block or the absence of a main or UnityMain thread.
        boolean hasFrames = false;
        for (int i = 0; i < threads.length(); i++) {
            hasFrames |= threads.getJSONObject(i).getJSONArray("frames").length() > 0;
        }
        if (!hasFrames) {
            json.put("status", "no_selected_frames");
        }
        return json.toString();
    }

    public static void checkDeadline(long deadlineNanos) {
        // Both parsers and readStreamWithLimit call this once per loop pass. An interrupted thread
        // counts the same as an expired deadline, and the outcome is left to ErrorLogger.fail.
        if (Thread.currentThread().isInterrupted() || System.nanoTime() > deadlineNanos) {
            ErrorLogger.fail("Trace deadline");
        }
    }

    public static String formatHex(long value) {
        // Long.toHexString treats the value as unsigned, so a pc above Long.MAX_VALUE prints as 16
        // hex digits rather than a negative number; e.g. 12 gives 0xc.
        return "0x" + Long.toHexString(value);
    }

    public static String extractLibraryName(String path) {
        int lastSlash = path.lastIndexOf('/');
        int lastBang = path.lastIndexOf('!');
        // Keeps the text after the last '/' or '!', so "/data/app/x/base.apk!libgame.so" gives
        // "libgame.so", and a path with neither is checked whole. Names over 96 chars or without a
        // listed extension become "unknown".
        String name = path.substring(Math.max(lastSlash, lastBang) + 1);
        if (name.length() <= 96 && name.matches("[A-Za-z0-9_.+-]+\\.(so|jar|oat|odex|vdex|apk)")) {
            return name;
        }
        return "unknown";
    }

    public static String parseProtoTrace(byte[] data, long deadlineNanos) throws JSONException {
        // The first pass reads top-level fields 1 (architecture), 6 (crashing thread id), 10
        // (signal sub-message) and 14 (abort message), and skips all others.
        ProtoReader reader = new ProtoReader(deadlineNanos, data, 0, data.length);
        ProtoReader crashSignal = null;
        long crashTid = 0L;
        String abortMessage = "";
        int arch = 0;

        while (ProtoReader.readTag(reader)) {
            int field = reader.fieldNumber;
            if (field == 1) {
                reader.checkWireType(0);
                arch = (int)reader.readVarint();
            } else if (field == 6) {
                reader.checkWireType(0);
                crashTid = reader.readVarint();
            } else if (field == 10) {
                crashSignal = reader.readSubMessage();
            } else if (field == 14) {
                abortMessage = ProtoReader.readString(reader, 1024);
            } else {
                ProtoReader.skipField(reader);
            }
        }

        JSONObject json = new JSONObject();
        json.put("v", 1);
        json.put("type", "native");
        // A value of 0 maps to armeabi-v7a and 1 to arm64-v8a, and an absent field also leaves 0.
        json.put("arch", arch == 0 ? "armeabi-v7a" : (arch == 1 ? "arm64-v8a" : "unknown"));

        if (crashSignal != null) {
            int sig = 0;
            int code = 0;
            boolean hasFault = false;
            long faultAddr = 0L;

            // The signal fields are 1 (number), 3 (code), 8 (a has-address flag) and 9 (the
            // address). fault is emitted only when the flag is nonzero, so a zero address with the
            // flag set shows as 0x0.
            while (ProtoReader.readTag(crashSignal)) {
                int field = crashSignal.fieldNumber;
                if (field == 1) {
                    crashSignal.checkWireType(0);
                    sig = (int)crashSignal.readVarint();
                } else if (field == 3) {
                    crashSignal.checkWireType(0);
                    code = (int)crashSignal.readVarint();
                } else if (field == 8) {
                    crashSignal.checkWireType(0);
                    hasFault = crashSignal.readVarint() != 0L;
                } else if (field == 9) {
                    crashSignal.checkWireType(0);
                    faultAddr = crashSignal.readVarint();
                } else {
                    ProtoReader.skipField(crashSignal);
                }
            }

            json.put("signal", sig);
            json.put("code", code);
            if (hasFault) {
                json.put("fault", formatHex(faultAddr));
            }
        }

        // An absent or empty message adds nothing. Only three fixed texts are kept verbatim; any
        // other text, including the null returned for one over 1024 bytes, becomes "[redacted]".
        if (abortMessage == null || !abortMessage.isEmpty()) {
            json.put("abort_message",
                    "terminating".equals(abortMessage) || "Pure virtual function called!".equals(abortMessage)
                            || "stack corruption detected (-fstack-protector)".equals(abortMessage)
                            ? abortMessage
                            : "[redacted]");
        }

        // A fresh reader is needed because the first pass consumed the root reader. Field 16
        // entries are thread messages, each with its id in field 1 and a frames sub-message in
        // field 2.
        ProtoReader rootReader = new ProtoReader(deadlineNanos, data, 0, data.length);
        ProtoReader crashFrames = null;

        while (ProtoReader.readTag(rootReader)) {
            if (rootReader.fieldNumber != 16) {
                ProtoReader.skipField(rootReader);
            } else {
                ProtoReader threadReader = rootReader.readSubMessage();
                long tid = 0L;
                ProtoReader threadFrames = null;

                while (ProtoReader.readTag(threadReader)) {
                    int field = threadReader.fieldNumber;
                    if (field == 1) {
                        threadReader.checkWireType(0);
                        tid = threadReader.readVarint();
                    } else if (field == 2) {
                        threadFrames = threadReader.readSubMessage();
                    } else {
                        ProtoReader.skipField(threadReader);
                    }
                }

                // The scan stops at the first thread whose id equals the crashing id, and a
                // crashing id of 0, including one never read, never matches.
                if (tid == crashTid && crashTid != 0) {
                    crashFrames = threadFrames;
                    break;
                }
            }
        }

        JSONArray modules = new JSONArray();
        JSONArray frames = new JSONArray();
        json.put("modules", modules);
        json.put("frames", frames);

        if (crashFrames == null) {
            json.put("status", "no_crashing_thread");
            return json.toString();
        }

        while (ProtoReader.readTag(crashFrames)) {
            if (crashFrames.fieldNumber != 4) {
                ProtoReader.skipField(crashFrames);
            } else {
                // This check runs only when another frame field appears, so truncated is set only
                // if a 25th frame exists.
                if (frames.length() == 24) {
                    json.put("truncated", true);
                    break;
                }

                ProtoReader frameReader = crashFrames.readSubMessage();
                long pc = 0L;
                String buildId = "";
                String lib = "unknown";
                String funcName = "";
                long offset = 0L;

                // The frame fields are 1 (pc), 8 (build id, up to 128 bytes), 4 (function name, up
                // to 256 bytes, then kept only at 128 allowed chars or fewer), 5 (offset) and 6
                // (mapping path, reduced by extractLibraryName).
                while (ProtoReader.readTag(frameReader)) {
                    int field = frameReader.fieldNumber;
                    if (field == 1) {
                        frameReader.checkWireType(0);
                        pc = frameReader.readVarint();
                    } else if (field == 8) {
                        buildId = ProtoReader.readString(frameReader, 128);
                        if (buildId == null) {
                            buildId = "";
                        }
                    } else if (field == 4) {
                        funcName = ProtoReader.readString(frameReader, 256);
                        if (funcName == null) {
                            funcName = "";
                        }
                        if (funcName.length() > 128 || !funcName.matches("[A-Za-z0-9_.$:<>(), *&~+\\[\\]-]*")) {
                            funcName = "";
                        }
                    } else if (field == 5) {
                        frameReader.checkWireType(0);
                        offset = frameReader.readVarint();
                    } else if (field == 6) {
                        String mapName = ProtoReader.readString(frameReader, 2048);
                        if (mapName == null) {
                            mapName = "";
                        }
                        lib = extractLibraryName(mapName);
                    } else {
                        ProtoReader.skipField(frameReader);
                    }
                }

                if (!buildId.matches("[a-fA-F0-9]{0,128}")) {
                    buildId = "";
                }

                int moduleIndex = -1;
                for (int i = 0; i < modules.length(); i++) {
                    JSONArray mod = modules.getJSONArray(i);
                    if (lib.equals(mod.getString(0)) && buildId.equals(mod.getString(1))) {
                        moduleIndex = i;
                        break;
                    }
                }

                boolean addedModule = false;
                if (moduleIndex < 0) {
                    addedModule = true;
                }
                if (addedModule) {
                    moduleIndex = modules.length();
                    modules.put(new JSONArray().put(lib).put(buildId));
                }

                // A frame is [moduleIndex, pc], plus [name, offset] when a name survived; e.g.
                // index 0, pc 4096 and foo+16 give [0,"0x1000","foo","0x10"].
                JSONArray newFrame = new JSONArray().put(moduleIndex).put(formatHex(pc));
                if (!funcName.isEmpty()) {
                    newFrame.put(funcName).put(formatHex(offset));
                }
                frames.put(newFrame);

                // Caps the whole serialized result at 4064 bytes. The crossing frame and any
                // module it added are removed, and the loop ends.
                if (json.toString().getBytes(StandardCharsets.UTF_8).length > 4064) {
                    frames.remove(frames.length() - 1);
                    if (addedModule) {
                        modules.remove(modules.length() - 1);
                    }
                    json.put("truncated", true);
                    break;
                }
            }
        }

        // no_frames covers a frames message with no field 4 entries, or one whose first frame
        // already exceeds the byte cap.
        if (frames.length() == 0) {
            json.put("status", "no_frames");
        }

        return json.toString();
    }

    public static byte[] readStreamWithLimit(InputStream inputStream, long deadlineNanos) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        while (true) {
            checkDeadline(deadlineNanos);
            // Requests at most 4194305 minus the current size, one byte past the 4194304 limit.
            // Input of exactly that size then ends on EOF, while one extra byte trips the limit
            // check.
            int readCount = inputStream.read(buffer, 0, Math.min(8192, 4194305 - baos.size()));
            if (readCount < 0) {
                return baos.toByteArray();
            }
            // The requested length is always at least 1, so a 0 return means the stream made no
            // progress rather than that nothing was asked for.
            if (readCount == 0) {
                ErrorLogger.fail("Empty read");
                return null;
            } else if (baos.size() + readCount > 4194304) {
                ErrorLogger.fail("Trace limit");
                return null;
            } else {
                baos.write(buffer, 0, readCount);
            }
        }
    }

    public static String errorJson(String status) {
        return b0_2.m("{\"v\":1,\"status\":\"", status, "\"}");
    }
}
