/*
 * Tests for SessionUtils. The largest part covers reportExitInfos, which turns the process's exit
 * records into JSON entries in a memory list and a crash list and returns a new timestamp mark.
 * ANR traces are parsed on AnrTraceParser's shared executor, so the tests wait for idle workers
 * and restore the pool size afterwards. Further tests cover building access and authentication
 * tokens from bundles, deciding whether an HTTP response may be cached, and small formatting,
 * duration, class, preference and parcel helpers.
 */
package app.runtime

import android.app.ActivityManager
import android.app.ApplicationExitInfo.*
import android.graphics.Point
import android.os.Bundle
import android.os.Parcel
import android.util.Base64
import app.anr.AnrTraceParser
import com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_SERVICE
import com.facebook.s_2
import http.HttpResponse
import http.RequestContext
import java.io.IOException
import java.io.InputStream
import java.util.Date
import kotlin.time.Duration.Companion.INFINITE
import kotlin.time.Duration.Companion.nanoseconds
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import preferences.PreferenceKey
import preferences.PreferencesStore

@RunWith(RobolectricTestRunner::class)
class SessionUtilsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val su = SessionUtils

    /**
     * Every record gets pid 42, and by default importance 100, status 0 and this app's process
     * name.
     */
    private fun info(ts: Long, reason: Int, imp: Int = 100, status: Int = 0, summary: String? = null,
                     desc: String? = null, trace: InputStream? = null, proc: String = ctx.applicationInfo.processName) =
        ApplicationExitInfoBuilder.newBuilder().setTimestamp(ts).setPid(42).setProcessName(proc).setReason(reason)
            .setImportance(imp).setStatus(status).setDescription(desc).setProcessStateSummary(summary?.toByteArray())
            .setTraceInputStream(trace).build()

    // Waits for idle trace workers; records come newest-added first.
    private fun run(mark: Long, vararg infos: Any, suppress: Boolean = false): Triple<Long, JSONArray, JSONArray> {
        // A worker still busy from an earlier timed-out read would change this call's statuses, so
        // polling waits until none is active.
        do Thread.sleep(30) while (AnrTraceParser.executor.activeCount > 0)
        // Adding the records in reverse makes them come back in the order they are listed in the
        // call.
        infos.reversed().forEach { shadowOf(ctx.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(it) }
        val mem = JSONArray()
        val crashes = JSONArray()
        return Triple(su.reportExitInfos(ctx, mark, suppress, mem, crashes), mem, crashes)
    }

    /**
     * Reads the status field of the embedded backtrace JSON, and treats a missing field as parsed.
     */
    private fun JSONArray.bt(i: Int) = JSONObject(getJSONObject(i).getString("backtrace")).optString("status", "parsed")
    /**
     * Joins the given fields with a bar. An absent key prints as null.
     */
    private fun JSONObject.s(vararg k: String) = k.joinToString("|") { "${opt(it)}" }

    private fun slow(ms: Long) = object : InputStream() {
        override fun read(): Int {
            val end = System.nanoTime() + ms * 1_000_000
            // Swallows interrupts and keeps spinning, so cancelling the read does not stop it and
            // the worker stays busy for the whole time.
            while (System.nanoTime() < end) try { Thread.sleep(5) } catch (e: InterruptedException) {}
            return -1
        }
    }

    @Test
    fun reportExitInfos() {
        val (mark, mem, crashes) = run(1000, info(900, REASON_ANR), info(1700, REASON_CRASH, proc = "other"),
            info(1200, REASON_ANR, summary = "kb1|57|paused", desc = "anr", trace =
                "----- pid 42 at x -----\n\"main\" tid=1\n  at a.B.c(B.java:1)\n".byteInputStream()),
            info(1300, REASON_CRASH, status = 1, summary = "kb1|v2|x", desc = "boom"),
            info(1400, REASON_LOW_MEMORY, imp = 200, summary = "kb1||x", desc = "lmk"), info(1500, REASON_OTHER, desc = "MemoryLimiter"),
            info(1550, 17), info(1600, REASON_SIGNALED, status = 9), info(1650, REASON_LOW_MEMORY, imp = 230))
        // The record at 900 is before mark 1000 and is skipped. The newest timestamp, 1700, still
        // becomes the mark although that record comes from another process and is not reported.
        assertEquals(1700, mark)
        assertEquals(2, crashes.length())
        val anr = crashes.getJSONObject(0)
        // With the summary kb1|57|paused, the ANR gets app_build 57, summary paused,
        // summary_foreign false, and the same build and summary in its identity.
        assertEquals("anr|0|57|paused|false|anr", anr.s("kind", "status", "app_build", "summary", "summary_foreign", "description"))
        assertEquals("kb1|57|paused|anr", anr.getJSONObject("identity").s("app_build", "summary", "kind"))
        assertTrue(anr.getString("backtrace").contains("\"frames\":[\"a.B.c(B.java:1)\"]"))
        // A non-numeric build field (v2) marks the summary foreign. app_build, summary and
        // description then come out empty. A crash without a trace gets backtrace status
        // unsupported.
        assertEquals("java|1||true|", crashes.getJSONObject(1).s("kind", "status", "app_build", "summary_foreign", "description"))
        assertEquals("unsupported", crashes.bt(1))
        // Memory entries follow timestamp order. The MemoryLimiter description and the record with
        // reason 17 both become memory_limiter. The low-memory record with importance 230 is left
        // out.
        assertEquals("low_memory memory_limiter memory_limiter signaled", (0 until mem.length()).joinToString(" ") { mem.getJSONObject(it).getString("reason") })
        // kb1||x gives an empty build and summary x, and summary_foreign is absent here, not
        // false.
        assertEquals("|x|lmk|null|low_memory", mem.getJSONObject(0).run { s("app_build", "summary", "description", "summary_foreign") + "|" + getJSONObject("identity")["reason"] })
        val (_, suppressed) = run(1700, info(1701, REASON_SIGNALED, status = 9), info(1702, REASON_SIGNALED, status = 15),
            info(1703, REASON_OTHER, desc = "other"), suppress = true)
        // With suppress set, none of these records add memory entries.
        assertEquals(0, suppressed.length())
    }

    @Test
    fun backtraceStatuses() {
        val base = run(-1, info(5, REASON_ANR, trace = "x".byteInputStream())).third
        // With mark -1, the ANR's backtrace status is baseline and summary_foreign is false, even
        // though no summary was given.
        assertEquals("baseline false", base.bt(0) + " " + base.getJSONObject(0)["summary_foreign"])
        val broken = object : InputStream() { override fun read(): Int = throw IOException() }
        // A trace stream that throws on read gives unreadable.
        assertEquals("unreadable", run(5, info(6, REASON_CRASH_NATIVE, trace = broken)).third.bt(0))
        // A timed-out read that stops on cancel(true) frees the worker for the next records; one
        // that goes on reading leaves the next record "busy".
        val stops = object : InputStream() { override fun read(): Int { Thread.sleep(500); return -1 } }
        val text = { "----- pid 42 at x -----\n\"main\" tid=1\n  at a.B.c(B.java:1)\n".byteInputStream() }
        val pass = run(6, info(7, REASON_ANR, trace = stops), info(8, REASON_ANR, trace = text()),
            info(9, REASON_ANR, trace = text()), info(10, REASON_ANR, trace = slow(500)), info(11, REASON_ANR, trace = text())).third
        // stops ends when cancel interrupts its sleep, so the next two traces parse. slow(500)
        // ignores the interrupt, so the record after it finds the only worker still reading and is
        // marked busy.
        assertEquals("timeout parsed parsed timeout busy", (0 until 5).joinToString(" ") { pass.bt(it) })
        // Two workers take turns: each read finds one idle.
        AnrTraceParser.executor.maximumPoolSize = 2
        try {
            val c = run(11, *Array(7) { info(12L + it, REASON_ANR, trace = slow(300)) }).third
            // Seven records that each read for 300 ms: the first six time out, and the seventh is
            // marked budget instead of being read.
            assertEquals(List(6) { "timeout" } + "budget", (0 until 7).map { c.bt(it) })
        } finally {
            // Waits until both workers are idle before the shared pool size goes back to 1.
            run(99)
            AnrTraceParser.executor.maximumPoolSize = 1
        }
    }

    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)

    @Test
    fun accessTokens() {
        val p = "com.facebook.platform.extra."
        val n = Bundle().apply {
            putString(p + "ACCESS_TOKEN", "tok"); putStringArrayList(p + "PERMISSIONS", arrayListOf("email"))
            putLong(p + "EXPIRES_SECONDS_SINCE_EPOCH", 100); putString(p + "EXTRA_DATA_ACCESS_EXPIRATION_TIME", "200")
        }
        // Without USER_ID, no token is built from the native login bundle.
        assertNull(su.createAccessTokenFromNativeLogin(n, "app"))
        n.putString(p + "USER_ID", "u1")
        val t = su.createAccessTokenFromNativeLogin(n, "app")!!
        // Expiry values are seconds, so 100 becomes Date(100000). The data access time, given as
        // the string 200, becomes Date(200000).
        assertEquals(listOf("u1", listOf("email"), null, FACEBOOK_APPLICATION_SERVICE, Date(100_000), Date(200_000)),
            listOf(t.userId, t.permissions, t.declinedPermissions, t.source, t.expires, t.dataAccessExpirationTime))
        val b = Bundle().apply {
            putString("access_token", "tok"); putString("expires_in", "60"); putString("granted_scopes", "a,,b")
            putString("denied_scopes", "c,d"); putString("expired_scopes", ""); putString("signed_request", "s." + b64("{\"user_id\":\"u9\"}"))
        }
        val w = su.createAccessTokenFromWebBundle(listOf("r"), b, null, "app")!!
        // Granted scopes are split on commas with empty entries kept, so a,,b gives three items.
        // An empty expired_scopes gives null. The user id comes from the JSON after the dot in
        // signed_request.
        assertEquals(listOf(listOf("a", "", "b"), listOf("c", "d"), null, "u9"), listOf(w.permissions, w.declinedPermissions, w.expiredPermissions, w.userId))
        // expires_in 60 means 60 seconds from now, checked within five seconds.
        assertEquals(60_000.0, (w.expires.time - System.currentTimeMillis()).toDouble(), 5_000.0)
        b.remove("granted_scopes"); b.putString("signed_request", "a.b." + b64("{}"))
        // Without granted_scopes, the requested permissions are used. A three-part signed request
        // whose payload has no user_id gives a null user id.
        assertEquals(listOf(listOf("r"), null), su.createAccessTokenFromWebBundle(listOf("r"), b, null, "app")!!.run { listOf(permissions, userId) })
        assertNull(su.userIdFromSignedRequest("s." + b64("{}")))
        b.putString("access_token", "")
        // An empty access token gives no token at all.
        assertNull(su.createAccessTokenFromWebBundle(null, b, null, "app"))
        val a = Bundle().apply { putString("id_token", "h." + b64("{\"nonce\":\"n1\"}") + ".s") }
        assertEquals("n1", su.createAuthenticationToken(a, "n1")!!.expectedNonce)
        assertNull(su.createAuthenticationToken(a, ""))
        // A nonce that differs from the one in id_token throws s_2 caused by
        // IllegalArgumentException. An empty expected nonce gives null instead.
        assertTrue(assertThrows(s_2::class.java) { su.createAuthenticationToken(a, "n2") }.cause is IllegalArgumentException)
    }

    @Test
    fun isCacheable() {
        fun ok(code: Int, cc: String? = null, req: RequestContext = RequestContext(mapOf()), expires: Boolean = false) =
            su.isCacheable(HttpResponse(code, listOfNotNull(cc?.let { "cache-control" to it }, ("EXPIRES" to "x").takeIf { expires }).toMap()), req)
        // 404 is cacheable without headers, while 500 and bare 302 are not. For a redirect, a
        // non-negative max-age (matched case-insensitively), private, or any Expires header makes
        // it cacheable. max-age=-1 does not, and no-store rejects even a 200.
        assertEquals(listOf(true, false, false, false, true, true, true, false), listOf(ok(404), ok(500), ok(302), ok(302, "max-age=-1"),
            ok(307, "private"), ok(302, "Max-Age=60"), ok(302, expires = true), ok(200, "public, no-store")))
        val req = RequestContext(mapOf("Cache-Control" to "no-store"))
        // A no-store request header makes a 200 response uncacheable.
        assertFalse(ok(200, req = req))
        val parsed = req.lazyCacheControl
        req.headers.clear()
        assertFalse(ok(200, req = req))
        // The request's cache control is parsed once and kept, so clearing the headers changes
        // neither the decision nor the parsed object.
        assertSame(parsed, req.lazyCacheControl)
    }

    @Test
    fun smallHelpers() {
        // Placeholders without arguments stay as %s. Extra arguments are appended in brackets
        // after the text.
        assertEquals("a 1 b %s", su.lenientFormat("a %s b %s", 1))
        assertEquals("x=null [2, 3]", su.lenientFormat("x=%s", null, 2, 3))
        val bad = object { override fun toString(): String = throw IllegalStateException() }
        // An argument whose toString throws is replaced by a marker ending in the exception's
        // class name.
        assertTrue(su.lenientFormat("%s", bad).endsWith(" threw java.lang.IllegalStateException>"))
        assertEquals(2.nanoseconds, su.saturatingDiff(5, 3))
        // Long.MAX_VALUE minus -1 would overflow, so the result saturates at Long.MAX_VALUE
        // nanoseconds, which is 9223372036854 ms.
        assertEquals(9223372036854L, su.saturatingDiff(Long.MAX_VALUE, -1).inWholeMilliseconds)
        // Zero counts as positive, so it gives INFINITE.
        assertEquals(listOf(INFINITE, -INFINITE), listOf(su.infiniteDurationOfSign(0), su.infiniteDurationOfSign(-1)))
        assertEquals(Int::class.javaPrimitiveType, su.javaClassOf(Int::class))
        assertEquals(listOf(Integer::class.java, Void::class.java, String::class.java),
            listOf(Int::class, Void.TYPE.kotlin, String::class).map { su.javaObjectTypeOf(it) })
        val store = PreferencesStore()
        val bytes = byteArrayOf(1)
        store.values[PreferenceKey("b")] = bytes
        store.values[PreferenceKey("n")] = null
        val read = su.readPreference(store, PreferenceKey("b"), null) as ByteArray
        // Byte arrays are returned as a copy with equal content, not the stored instance.
        assertTrue(read !== bytes && read.contentEquals(bytes))
        // A stored null and a missing key both give the default.
        assertEquals("dd", "" + su.readPreference(store, PreferenceKey("n"), "d") + su.readPreference(store, PreferenceKey("x"), "d"))
        val parcel = Parcel.obtain()
        // Each value is preceded by an int marker. 0 reads as null, and 1 is followed by the
        // Point's own fields.
        parcel.writeInt(0); parcel.writeInt(1); Point(3, 4).writeToParcel(parcel, 0); parcel.setDataPosition(0)
        with(su) { assertEquals(listOf(null, Point(3, 4)), List(2) { parcel.readNullableParcelable(Point.CREATOR) }) }
    }
}
