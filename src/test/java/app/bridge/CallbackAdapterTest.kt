/*
 * Robolectric tests for CallbackAdapter, whose constructors take a target plus, in most overloads,
 * a mode number, and whose methods pass calls from many callback interfaces on to that target.
 * Each test builds one adapter around a real object or a proxy fake. It then drives one
 * interface's methods and checks the target's fields, the messages captured by ShadowLog, or what
 * the small recording fakes collected. The suspend tests go through the private run helper, so
 * every step up to the first real suspension happens before run returns. Some tests flip shared
 * static flags before the calls whose result depends on them.
 */
package app.bridge

import android.content.BroadcastReceiver
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.webkit.WebView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.b_2
import androidx.profileinstaller.ProfileInstallReceiver
import com.facebook.FacebookCallback
import com.facebook.FacebookRequestError
import com.facebook.ads.AdView
import com.facebook.appevents.n_2 as Logger
import com.facebook.bolts.g_2
import com.facebook.gamingservices.m_2
import com.facebook.gamingservices.n_2
import com.facebook.gamingservices.q_2
import com.facebook.gamingservices.r_2
import com.facebook.l0_2
import com.facebook.s_2
import com.facebook.w0_2
import com.facebook.z_2
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import menus.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import stream.*
import streamsupport.AbortException
import streamsupport.SourceScope
import toolbar.*
import webmessage.MessageData
import webmessage.MessageListener
import widget.OverflowPresenter

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * ShadowLog keeps every message for the whole test, so a count here includes earlier calls
     * made in the same test.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Records every emitted value in arrival order, nulls included, so tests can compare the whole
     * sequence at once.
     */
    private class Into : Collector {
        val out = mutableListOf<Any?>()
        override suspend fun emit(value: Any?) { out.add(value) }
    }

    /**
     * Success results and error messages share one list, so the assertions check the order of
     * callbacks by index.
     */
    private class Cb<T> : FacebookCallback<T> {
        val got = mutableListOf<Any?>()
        override fun onSuccess(result: T) { got.add(result) }
        override fun onError(error: s_2) { got.add(error.message) }
    }

    // Starts the block in the caller's frame; the answer tells whether it has completed.
    private fun run(block: suspend () -> Unit): () -> Boolean {
        var done = false
        // getOrThrow rethrows a failure. When the block fails before its first suspension, the
        // exception leaves startCoroutine and so leaves run itself, which is what assertThrows
        // relies on. done turns true only on normal completion.
        block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow(); done = true })
        // A closure rather than a Boolean, so a caller can check again after resuming a saved
        // continuation later.
        return { done }
    }

    /**
     * Proxy handler that answers each call with the value mapped to the method's name, and null
     * for any method not listed.
     */
    private fun answers(vararg a: Pair<String, Any?>) = InvocationHandler { _, m, _ -> mapOf(*a)[m.name] }

    @Test fun dialogUri() {
        val b = Bundle().apply { putString("a", "1"); putInt("n", 2) }
        // Bundle entries become query parameters in insertion order, so a=1 then n=2. A null
        // bundle gives a URI with no query at all.
        assertEquals("https://fb.gg/dialog/context_choose?a=1&n=2", CallbackAdapter("context_choose", b).target.toString())
        assertEquals("https://fb.gg/dialog/join_tournament", CallbackAdapter("join_tournament", null).target.toString())
        // share is the one dialog built on a different base, whose path segment comes from
        // z_2.d().
        assertEquals("https://m.facebook.com/${z_2.d()}/dialog/share?a=1&n=2", CallbackAdapter("share", b).target.toString())
    }

    @Test fun appEventsLogger() {
        val a = CallbackAdapter(ctx, "tok")
        // The (Context, String) constructor's target keeps the context in a and the token in b.
        // The one-argument form leaves b null.
        val l = a.target as Logger
        assertSame(ctx, l.a)
        assertEquals("tok", l.b)
        assertNull((CallbackAdapter(ctx).target as Logger).b)
        val m = Bundle()
        // With w0_2.a false, logEvent logs nothing under n_2. With it true, the same call logs one
        // h(bundle, mask) line.
        w0_2.a = false
        a.logEvent(m, "mask")
        assertEquals(listOf<String>(), logs("n_2"))
        w0_2.a = true
        a.logEvent(m, "mask")
        assertEquals(listOf("h($m, mask)"), logs("n_2"))
    }

    @Test fun upcAsEan13() {
        // Mode 4 takes a 12-digit UPC-A code and prefixes a 0, so 036000291452 is encoded as
        // 0036000291452. The matrix must equal the plain EAN-13 writer's output for that string.
        val m = CallbackAdapter(4).encodeBarcode("036000291452", 15, null)!!.matrix
        assertEquals(EAN13Writer().encode("0036000291452", BarcodeFormat.EAN_13, 0, 0), m)
        // A different format number is rejected with IllegalArgumentException before any digits
        // are checked.
        val e = assertThrows(IllegalArgumentException::class.java) { CallbackAdapter(4).encodeBarcode("1", 8, null) }
        assertEquals("Can only encode UPC-A, but got EAN_13", e.message)
    }

    @Test fun setErrorOnce() {
        val a = CallbackAdapter(8)
        // After setError, c is true and f holds the error. A second call throws and keeps the
        // first error. The lock in a is released even though the call threw.
        val t = a.target as g_2
        val e = Exception()
        a.setError(e)
        assertTrue(t.c)
        assertSame(e, t.f)
        val s = assertThrows(IllegalStateException::class.java) { a.setError(Exception()) }
        assertEquals("Cannot set the error on a completed task.", s.message)
        assertSame(e, t.f)
        assertFalse(t.a.isLocked)
    }

    @Test fun latchCountsDown() {
        // Without a latch argument, mode 21 makes its own latch with count 1. onSuccess, onFailure
        // and onCanceled each count down once, so three calls take 3 to 0.
        assertEquals(1, (CallbackAdapter(21).target as CountDownLatch).count)
        val l = CountDownLatch(3)
        val a = CallbackAdapter(l, 21)
        a.onSuccess(null)
        a.onFailure(Exception())
        a.onCanceled()
        assertEquals(0, l.count)
    }

    @Test fun postMessage() {
        val got = mutableListOf<MessageData>()
        val replies = mutableListOf<ReplyProxy>()
        val a = CallbackAdapter(object : MessageListener {
            override fun onPostMessage(v: WebView, m: MessageData, o: Uri, f: Boolean, r: ReplyProxy) { got.add(m); replies.add(r) }
        }, 0)
        val p1 = answers()
        val p2 = answers()
        var peers = 0
        // Counts calls into the reply boundary and runs the Callable passed as the first argument.
        val reply = InvocationHandler { _, _, args -> peers++; (args[0] as Callable<*>).call() }
        // A fake message with two port handlers, a legacy getData string, and a payload whose type
        // decides which accessor should be read.
        fun post(type: Int) = a.onPostMessage(WebView(ctx), answers("getPorts" to arrayOf(p1, p2), "getData" to "legacy",
            "getMessagePayload" to answers("getType" to type, "getAsString" to "s", "getAsArrayBuffer" to byteArrayOf(7))),
            Uri.EMPTY, true, reply)
        // With payload support off, data comes from getData. Each port and the reply are wrapped
        // in proxies whose handlers are the fakes passed in.
        WebFeatures.messagePayload.supported = false
        post(1)
        assertEquals("legacy", got[0].data)
        assertEquals(listOf(p1, p2), got[0].ports.map { Proxy.getInvocationHandler(it.boundary) })
        assertSame(reply, Proxy.getInvocationHandler(replies[0].boundary))
        // With support on, type 0 gives the string and type 2 the byte array, while type 1
        // delivers nothing, so four posts produce three messages. The reply handler runs once per
        // supported post, which is why peers ends at 3.
        WebFeatures.messagePayload.supported = true
        post(0)
        post(1)
        post(2)
        assertEquals(3, got.size)
        assertEquals(3, peers)
        assertEquals("s", got[1].data)
        assertArrayEquals(byteArrayOf(7), got[2].arrayBuffer)
    }

    @Test fun closeAndSelectSubMenu() {
        val root = MenuModel()
        val item = MenuItemModel()
        // A submenu nested in a submenu of root, both built for the same item.
        val sub = SubMenuModel(SubMenuModel(root, item), item)
        val seen = mutableListOf<Any?>()
        val p = OverflowPresenter().apply {
            menu = root
            callback = object : PresenterCallback {
                override fun onCloseMenu(m: MenuModel?, all: Boolean) { seen.add(m) }
                override fun onSubMenuSelected(m: MenuModel?) = seen.add(m)
            }
        }
        val a = CallbackAdapter(p, 0)
        val other = MenuModel()
        // Closing a plain menu that isn't the presenter's still reaches the callback, but that
        // menu stays open.
        a.onCloseMenu(other, true)
        assertFalse(other.closed)
        // Closing the nested submenu closes root, the presenter's menu.
        a.onCloseMenu(sub, false)
        assertTrue(root.closed)
        // Selecting root returns false and never reaches the callback, which is why seen holds
        // only other, sub and sub.
        assertFalse(a.onSubMenuSelected(root))
        assertTrue(a.onSubMenuSelected(sub))
        assertEquals(listOf(other, sub, sub), seen)
        // A submenu built with a null item throws NullPointerException on selection.
        assertThrows(NullPointerException::class.java) { a.onSubMenuSelected(SubMenuModel(root, null)) }
        p.callback = null
        assertFalse(a.onSubMenuSelected(sub))
    }

    @Test fun menuItemSelectedAndSubMenuOpened() {
        val calls = mutableListOf<Any?>()
        // Window.Callback fake that records the method name and its arguments, then answers true
        // to every call.
        val window = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, m, args ->
            calls.add(m.name); calls.addAll(args); true
        } as Window.Callback
        val toolbar = Toolbar().apply { G = ToolbarCallback(ToolbarActionBar(WindowCallbackWrapper(window))) }
        val amv = ActionMenuView()
        val a = CallbackAdapter(amv, 0)
        val item = RoboMenuItem()
        // With amv.A unset, and then set to an adapter over a bare Toolbar, selection returns
        // false. Only a toolbar carrying the G chain reaches the window callback, which receives
        // featureId 0 and the item.
        assertFalse(a.onMenuItemSelected(null, item))
        amv.A = CallbackAdapter(Toolbar(), 0)
        assertFalse(a.onMenuItemSelected(null, item))
        amv.A = CallbackAdapter(toolbar, 0)
        assertTrue(a.onMenuItemSelected(null, item))
        assertEquals(listOf("onMenuItemSelected", 0, item), calls)
        val m = MenuModel()
        var opened: MenuModel? = null
        // With amv.v unset, openSubMenu does nothing and does not throw.
        a.openSubMenu(m)
        amv.v = object : MenuCallback {
            override fun onMenuItemSelected(x: MenuModel?, i: MenuItem?) = false
            override fun openSubMenu(x: MenuModel?) { opened = x }
        }
        a.openSubMenu(m)
        assertSame(m, opened)
    }

    @Test fun scheduleSelection() {
        val looper = shadowOf(Looper.getMainLooper())
        val h = Handler(Looper.getMainLooper())
        val popup = CascadingPopup(h)
        val first = MenuModel()
        val next = MenuModel()
        val item = MenuItemModel()
        popup.shownMenus.add(ShownMenu(first))
        popup.shownMenus.add(ShownMenu(next))
        var pending = false
        // Posted before scheduleSelection and still not run at 199 ms, so scheduling clears
        // earlier messages on the handler.
        h.post { pending = true }
        val a = CallbackAdapter(popup, 0)
        a.scheduleSelection(first, item)
        // The selection is delayed 200 ms. At 199 ms nothing has run. At 200 ms the menu shown
        // after first is closed and the item is selected on first.
        looper.idleFor(Duration.ofMillis(199))
        assertFalse(pending || next.closed)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(next.closed)
        assertSame(item, first.selectedItem)
        a.scheduleSelection(next, item)
        // Removing callbacks for next cancels its pending selection, so even after a full second
        // its selectedItem stays null.
        a.removePendingCallbacks(next, null)
        looper.idleFor(Duration.ofSeconds(1))
        assertNull(next.selectedItem)
    }

    @Test fun adViewAndProfileInstaller() {
        // An AdView configuration change produces exactly one AdView log line.
        CallbackAdapter(AdView(), 0).onConfigurationChanged(Configuration())
        assertEquals(1, logs("AdView").size)
        val r = ProfileInstallReceiver()
        // BroadcastReceiver.setResultCode throws when no result is pending, so one is installed
        // before the adapter sets codes.
        r.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
        val a = CallbackAdapter(r, 0)
        a.onInstallResult(1, null)
        assertEquals(1, r.resultCode)
        val e = IOException()
        // Each install result sets the receiver's result code and logs one line. The I/O failure
        // is logged at error level with the exception attached.
        a.onInstallResult(7, e)
        assertEquals(7, r.resultCode)
        a.logCompressedDiagnostic()
        val l = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf("RESULT_INSTALL_SUCCESS", "RESULT_IO_EXCEPTION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), l.map { it.msg })
        assertEquals(Log.ERROR, l[1].type)
        assertSame(e, l[1].throwable)
    }

    @Test fun onCompleted() {
        val c9 = Cb<m_2>()
        val a9 = CallbackAdapter(n_2().apply { f = c9 }, 9)
        // Mode 9 passes a response without an error to onSuccess as an m_2. A response carrying an
        // error passes the error's message to onError.
        a9.onCompleted(l0_2())
        a9.onCompleted(l0_2().apply { d = FacebookRequestError(1, "GraphMethodException", "bad") })
        assertTrue(c9.got[0] is m_2)
        assertEquals("bad", c9.got[1])
        val c = Cb<q_2>()
        val a = CallbackAdapter(r_2().apply { f = c }, 10)
        // Mode 10 reads request_id and to either inside a data object or at top level. A missing
        // to gives an empty list, and a missing id gives null.
        for (s in listOf("""{"data":{"request_id":"1","to":["x","y"]}}""", """{"request_id":"2","to":["z"]}""", """{"request_id":"3"}"""))
            a.onCompleted(l0_2().apply { b = JSONObject(s) })
        a.onCompleted(l0_2().apply { d = FacebookRequestError(1, "GraphMethodException", "no") })
        val r = c.got.take(3).map { it as q_2 }
        assertEquals(listOf("1", "2", null), r.map { it.a })
        assertEquals(listOf(listOf("x", "y"), listOf("z"), listOf()), r.map { it.b })
        assertEquals("no", c.got[3])
    }

    @Test fun openChannel() {
        val f = File.createTempFile("chan", ".bin").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        // Mode 26 opens a channel straight from the file, and it sees all three bytes.
        CallbackAdapter(f, 26).openChannel()!!.use { assertEquals(3, it.size()) }
        val fd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY)
        CallbackAdapter(fd, 0).openChannel()!!.use { assertEquals(3, it.size()) }
        // Closing the channel also invalidates the descriptor it was opened from.
        assertFalse(fd.fileDescriptor.valid())
        val pipe = ParcelFileDescriptor.createPipe()
        // Robolectric's pipe is a file; the device reports -1 for a pipe.
        val end = object : ParcelFileDescriptor(pipe[0]) { override fun getStatSize() = -1L }
        // A descriptor whose stat size is -1 yields null, is closed, and leaves one Not a file log
        // line under a_2.
        assertNull(CallbackAdapter(end, 0).openChannel())
        assertFalse(end.fileDescriptor.valid())
        assertEquals(listOf("Not a file: $end"), logs("a_2"))
        // Closes the write end, which the adapter never saw.
        pipe[1].close()
    }

    /**
     * Fake source that emits its arguments in order and then returns.
     */
    private fun src(vararg v: Any?) = object : Source {
        override suspend fun collect(collector: Collector) { v.forEach { collector.emit(it) } }
    }

    @Test fun collectForwardsAndBroadcasts() {
        val c = Into()
        // Mode 14 forwards the source's values, and the b_2(3) adapter adds 3 after them. The
        // closure reports completion without any suspension.
        assertTrue(run { CallbackAdapter(src(1, 2), 14).collect(c); CallbackAdapter(b_2(3), 0).collect(c) }())
        assertEquals(listOf(1, 2, 3), c.out)
    }

    @Test fun collectBlockThroughReleasedChecker() {
        val c = Into()
        var leaked: Collector? = null
        run { CallbackAdapter { it.emit(1) }.collect(c) }
        // The block's IOException passes out of collect unchanged.
        assertThrows(IOException::class.java) { run { CallbackAdapter { leaked = it; throw IOException() }.collect(c) } }
        // The collector handed to the block rejects emits once the block has ended, so the leaked
        // reference cannot add 2.
        assertThrows(IllegalStateException::class.java) { run { leaked!!.emit(2) } }
        assertEquals(listOf(1), c.out)
    }

    @Test fun collectSharedEndsOnItsOwnAbortOnly() {
        val c = Into()
        val endless = object : SharedSource<Any?> {
            override suspend fun collect(collector: Collector) { var i = 0; while (true) collector.emit(i++) }
        }
        // Mode 13 stops the endless shared source after its first value and completes normally,
        // through the adapter's own abort.
        assertTrue(run { CallbackAdapter(endless, 13).collect(c) }())
        assertEquals(listOf(0), c.out)
        val foreign = object : SharedSource<Any?> {
            override suspend fun collect(collector: Collector) { throw AbortException(Any()) }
        }
        // An AbortException the adapter did not raise propagates out of collect.
        assertThrows(AbortException::class.java) { run { CallbackAdapter(foreign, 13).collect(c) } }
    }

    @Test fun collectScopedStartsUndispatched() {
        val c = Into()
        var saved: Continuation<Unit>? = null
        val scoped = object : ScopedSource<Any?> {
            override suspend fun collect(scope: SourceScope, collector: Collector) {
                collector.emit(1)
                suspendCoroutineUninterceptedOrReturn<Unit> { saved = it; COROUTINE_SUSPENDED }
                collector.emit(2)
            }
        }
        // Mode 18 starts the scoped source in the caller's frame. So 1 is emitted before run
        // returns, and the coroutine stays unfinished until the saved continuation is resumed.
        val done = run { CallbackAdapter(scoped, 18).collect(c) }
        assertFalse(done())
        assertEquals(listOf(1), c.out)
        saved!!.resume(Unit)
        assertTrue(done())
        assertEquals(listOf(1, 2), c.out)
    }
}
