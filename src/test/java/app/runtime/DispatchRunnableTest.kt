/*
 * Tests for DispatchRunnable, whose five constructor arguments and mode number decide what run
 * does, together with the public-key helpers of SessionUtils. Mode 0 is exercised against a local
 * HTTP server. It stores the looked-up value in a Ref and then signals a condition the caller
 * waits on under the same lock. The other modes are checked only by the log line their target
 * writes with the forwarded arguments. One test swaps a shared static executor, and it restores it
 * in finally.
 */
package app.runtime

import android.app.Activity
import android.graphics.Point
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.o_2
import com.applovin.impl.*
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.sdk.AppLovinAd
import com.facebook.z_2
import com.ironsource.Qd
import com.ironsource.i5_2
import com.sun.net.httpserver.HttpServer
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.vungle.ads.internal.downloader.Downloader
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor
import com.vungle.ads.internal.load.MraidJsLoader
import com.vungle.ads.internal.model.AdPayload
import com.vungle.ads.internal.util.PathProvider
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val su = SessionUtils

    private fun <T> withServer(body: (String) -> T): T {
        // Binds to port 0 so each test gets a free port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val out = """{"k1":"PEM"}""".toByteArray()
            // Every path returns the same JSON body, but only /keys answers 200, so any other path
            // exercises the failure status.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/keys") 200 else 500, out.size.toLong())
            ex.responseBody.write(out)
            ex.close()
        }
        server.start()
        // The server is stopped even when the body throws.
        try { return body("http://127.0.0.1:${server.address.port}") } finally { server.stop(0) }
    }

    @Test
    fun modeZeroSignals() = withServer { base ->
        fun fetch(path: String, id: String): String? {
            val lock = ReentrantLock()
            val cond = lock.newCondition()
            val result = Ref.ObjectRef<String?>()
            // The lock is held while the worker starts, and await releases it. The worker cannot
            // take the lock to signal until the caller is already waiting, so the signal cannot be
            // missed.
            lock.withLock {
                thread { DispatchRunnable(URL(base + path), result, id, lock, cond, 0).run() }
                assertTrue(cond.await(5, java.util.concurrent.TimeUnit.SECONDS))
            }
            return result.element
        }
        // A known id gives its value, an unknown id gives an empty string, and a non-200 response
        // leaves null.
        assertEquals(listOf("PEM", "", null), listOf(fetch("/keys", "k1"), fetch("/keys", "k2"), fetch("/bad", "k1")))
    }

    @Test
    fun fetchPublicKeyString() = withServer { base ->
        val old = z_2.executor
        var seen = ""
        // Captures the runnable that fetchPublicKeyString submits, records its first argument and
        // mode, and reruns an equivalent mode 0 runnable against the local server with the same
        // Ref, id, lock and condition.
        z_2.executor = Executor { r ->
            val d = r as DispatchRunnable
            seen = "${d.first} ${d.mode}"
            thread { DispatchRunnable(URL("$base/keys"), d.second, d.third, d.fourth, d.fifth, 0).run() }
        }
        try {
            assertEquals("PEM", su.fetchPublicKeyString("k1"))
            assertEquals("https://www.facebook.com/.well-known/oauth/openid/keys/ 0", seen)
        } finally {
            // z_2.executor is shared static state, so it is restored even if an assertion fails.
            z_2.executor = old
        }
    }

    @Test
    fun publicKeysAndSignatures() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        val body = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)
        // parsePublicKey accepts PEM with header and footer lines, and bare base64 with the line
        // breaks removed.
        val key = su.parsePublicKey("-----BEGIN PUBLIC KEY-----\n$body-----END PUBLIC KEY-----")
        assertEquals(pair.public, key)
        assertEquals(pair.public, su.parsePublicKey(body.replace("\n", "")))
        val sig = Signature.getInstance("SHA256withRSA").run { initSign(pair.private); update("data".toByteArray()); sign() }
        // Signatures are passed as URL-safe base64 without line wrapping.
        val s = Base64.encodeToString(sig, Base64.URL_SAFE or Base64.NO_WRAP)
        assertTrue(su.verifySignature(key, "data", s))
        assertFalse(su.verifySignature(key, "date", s))
        // Changed data and a string that is not valid base64 both give false instead of an
        // exception.
        assertFalse(su.verifySignature(key, "data", "!!"))
    }

    @Test
    fun modesOneToNine() {
        val ctx = RuntimeEnvironment.getApplication()
        val act = Robolectric.buildActivity(Activity::class.java).get()
        val view = View(ctx)
        val frame = FrameLayout(ctx)
        val fmt = MaxAdFormat()
        val mgr = MaxUnityAdManager()
        // Runs r and checks that the last log line under tag ends with the expected values,
        // comma-joined in parentheses.
        fun check(tag: String, r: DispatchRunnable, vararg expected: Any?) {
            r.run()
            assertTrue(ShadowLog.getLogsForTag(tag).last().msg.endsWith(expected.joinToString(", ", "(", ")")))
        }
        // Passes the same five values as constructor arguments and as the expected log arguments.
        fun mode(m: Int, tag: String, vararg s: Any?) = check(tag, DispatchRunnable(s[0], s[1], s[2], s[3], s[4], m), *s)
        mode(1, "f1_2", f1_2(), view, frame, view.viewTreeObserver, a9_2())
        val l6 = l6_2()
        val c3 = c3_2()
        // The constructor without a mode number is checked the same way against l6_2's log.
        check("l6_2", DispatchRunnable(l6, "unit", c3, act, fmt), l6, "unit", c3, act, fmt)
        mode(3, "MediationServiceImpl", MediationServiceImpl(), g3_2(), mapOf("a" to 1), mapOf("b" to 2), act)
        mode(4, "r2_2", r2_2(), o_2(), object : AppLovinAd {}, frame, act)
        // Modes 5 to 7 all reach MaxUnityAdManager with different argument types, and mode 5
        // passes a null fourth argument through.
        mode(5, "MaxUnityAdManager", mgr, fmt, "u", null, "k")
        mode(6, "MaxUnityAdManager", mgr, fmt, "u", "p", Point(1, 2))
        mode(7, "MaxUnityAdManager", mgr, fmt, "u", "k", "v")
        mode(8, "ab\$a", LevelPlayInitRequest(), Qd(), ctx, i5_2(), object : LevelPlayInitListener {})
        mode(9, "MraidJsLoader", object : MraidJsLoader.DownloadResultListener {}, AdPayload(), PathProvider(),
            object : Downloader {}, VungleThreadPoolExecutor())
    }
}
