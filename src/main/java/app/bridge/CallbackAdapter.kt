/*
 * Lets one object stand in for many unrelated callback interfaces: the `kind` code chosen at
 * construction decides which role an instance plays and what type `target` must hold. Each
 * interface method casts `target` to the type its role expects, so calling a method outside the
 * instance's role throws ClassCastException. The constructors either take the target as given or
 * build it: a dialog URL, a suspend block, an event logger, or a fresh encoder, task, latch or
 * counter. onCompleted, openChannel and collect also branch on `kind`, so the code and the
 * target's type must be chosen as a matching pair.
 */
package app.bridge

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.datastore.preferences.protobuf.o1_2
import androidx.profileinstaller.ProfileInstallReceiver

import barcode.BarcodeEncoder
import barcode.common.BarcodeMatrix
import barcode.format.FormatNames
import barcode.oned.PaddedEncoder

import com.facebook.ads.AdView
import com.facebook.ads.internal.api.AdViewParentApi
import com.facebook.gamingservices.r_2
import com.facebook.internal.s0_2
import com.facebook.s_2
import com.facebook.w0_2
import com.facebook.z_2
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import enums.EnumSupport
import errors.Errors
import graph.ResponseCallback

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.nio.channels.FileChannel
import java.util.ArrayList
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.u_2

import menus.CascadingPopup
import menus.MenuCallback
import menus.MenuItemModel
import menus.MenuModel
import menus.PresenterCallback
import menus.ShownMenu
import menus.SubMenuModel

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import profile.DiagnosticsCallback

import stream.Collector
import stream.ForwardingCollector
import stream.OwnedCollector
import stream.ScopedSource
import stream.SharedSource
import stream.Source

import streamsupport.AbortException
import streamsupport.CheckedCollector
import streamsupport.SourceScope

import support.SelectionRunnable
import support.Undispatched

import toolbar.ToolbarCallback

import webmessage.MessageData
import webmessage.MessageListener

import webport.PortHandle

import widget.ItemHoverListener
import widget.MenuItemClickListener
import widget.OverflowPresenter

class CallbackAdapter : WebMessageListenerBoundaryInterface, BarcodeEncoder, AdViewParentApi, ResponseCallback, Source, DiagnosticsCallback, ItemHoverListener, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, PresenterCallback, MenuCallback, MenuItemClickListener {
    /**
     * Role code, fixed once a constructor sets it; onCompleted checks it for 9, openChannel for
     * 26, and collect for 13, 14, 15 and 18, with every other value taking each method's fallback
     * branch.
     */
    @JvmField
    val kind: Int
    /**
     * Type depends on kind; the single-Int constructor leaves it null for any kind other than 4,
     * 8, 21 and 28.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kind 11: target becomes the s0_2.b result for the dialog action, with a null parameters
     * bundle replaced by an empty one.
     */
    constructor(action: String, parameters: Bundle?) {
        kind = 11
        val bundle = parameters ?: Bundle()
        val ordinals = EnumSupport.ordinals(2)
        val dialogs = ArrayList<String>(ordinals.size)
        for (ordinal in ordinals) {
            // Each ordinal maps to one dialog name, and any ordinal other than 1 or 2 throws
            // NullPointerException, so an unexpected value from EnumSupport stops construction.
            val name = when (ordinal) {
                1 -> "context_choose"
                2 -> "join_tournament"
                else -> throw NullPointerException()
            }
            dialogs.add(name)
        }
        // these dialogs are served from the gaming host instead of the dialog authority
        target = if (dialogs.contains(action)) {
            // For example, action join_tournament gets the path /dialog/join_tournament with fb.gg
            // as the other argument; String.format with a lone %s just returns that argument.
            s0_2.b(bundle, String.format("%s", *arrayOf<Any>("fb.gg")), "/dialog/$action")
        } else {
            // Every other action, such as one named share, gets the z_2.d() value followed by
            // /dialog/share.
            s0_2.b(bundle, s0_2.r(), z_2.d() + "/dialog/" + action)
        }
    }

    /**
     * Kind 15: the block runs each time collect is called, with a checked wrapper around the
     * caller's collector.
     */
    constructor(block: suspend (Collector) -> Unit) {
        kind = 15
        target = block
    }

    /**
     * Kind 7 with no access token; logEvent later casts the target back to this logger type.
     */
    constructor(appContext: Context) {
        kind = 7
        target = com.facebook.appevents.n_2(appContext, null)
    }
    constructor(appContext: Context, accessToken: String?) {
        kind = 7
        target = com.facebook.appevents.n_2(appContext, accessToken)
    }
    /**
     * Builds a fresh target for the kinds that need one: the encoder used by encodeBarcode (4),
     * the task used by setError (8), the one-count latch released by the task listeners (21) and a
     * counter starting at zero (28).
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            4 -> {
                PaddedEncoder(0)
            }
            8 -> {
                com.facebook.bolts.g_2()
            }
            21 -> {
                CountDownLatch(1)
            }
            28 -> {
                AtomicInteger(0)
            }
            else -> null
        }
    }

    /**
     * No checks are made here: the caller must pass a target whose type matches what the methods
     * for this kind cast it to.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    /**
     * Rebuilds the incoming message as MessageData with wrapped ports and a reply proxy, then
     * hands it to the MessageListener held in target.
     */
    override fun onPostMessage(
        view: WebView,
        message: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler
    ) {
        val messageImpl = o1_2.d(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface

        val ports = messageImpl.ports

        // Ports are wrapped index for index, so the listener sees them in the order they arrived;
        // each handle is made with code 4 and then given its boundary.
        val wrappedPorts = arrayOfNulls<PortHandle>(ports.size)
        for (i in ports.indices) {
            val portInvocationHandler = ports[i]

            val port = PortHandle(4)
            port.boundary = o1_2.d(WebMessagePortBoundaryInterface::class.java, portInvocationHandler) as WebMessagePortBoundaryInterface

            wrappedPorts[i] = port
        }

        val webMessage: MessageData?
        if (WebFeatures.messagePayload.isSupported()) {
            val payload: WebMessagePayloadBoundaryInterface =
                o1_2.d(
                    WebMessagePayloadBoundaryInterface::class.java,
                    messageImpl.getMessagePayload()
                ) as WebMessagePayloadBoundaryInterface
            when (payload.getType()) {
                0 -> {
                    webMessage = MessageData(payload.getAsString())
                }
                1 -> {
                    webMessage = MessageData(payload.getAsArrayBuffer())
                }
                else -> {
                    // Any other payload type leaves the message null, so the listener is never
                    // called for it.
                    webMessage = null
                }
            }
        } else {
            webMessage = MessageData(messageImpl.getData())
        }

        if (webMessage != null) {
            webMessage.ports = wrappedPorts
            val replyImpl: IsomorphicObjectBoundaryInterface =
                o1_2.d(JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
            // getOrCreatePeer returns the peer already stored on the reply proxy and calls the w_2
            // callable only when none exists, so messages arriving over the same proxy share one
            // ReplyProxy.
            val reply =
                replyImpl.getOrCreatePeer(
                    com.facebook.w_2(replyImpl, 5)
                ) as ReplyProxy
            (target as MessageListener).onPostMessage(view, webMessage, sourceOrigin, isMainFrame, reply)
        }
    }


    override fun onCloseMenu(menu: MenuModel?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            // We're dismissing one or more submenus; collapse the (overflow) nested menu.
            val nestedMenu = menu.parentMenu
            // The root menu is closed from the submenu's parent, so the whole chain of open
            // submenus closes together.
            nestedMenu.getRootMenu().close(false)
        }
        // The presenter's callback is told in every case, including after the root close above;
        // with no callback set nothing more happens.
        val cb = (target as OverflowPresenter).callback
        cb?.onCloseMenu(menu, allMenusAreClosing)
    }



    /**
     * Passes the selection along a chain: the menu view's listener must be another CallbackAdapter
     * whose target is a Toolbar, and that toolbar's listener must be a ToolbarCallback; the item
     * reaches the window callback with feature id 0.
     */
    override fun onMenuItemSelected(
        menu: MenuModel?,
        item: MenuItem?
    ): Boolean {

        val menuView = (target as ActionMenuView)
        val clickListener = menuView.A
        // A missing link in the chain returns false, meaning the selection is not handled here.
        if (clickListener == null) {
            return false
        }
        val toolbarAdapter = clickListener as CallbackAdapter
        val toolbar = toolbarAdapter.target as Toolbar
        val toolbarListener = toolbar.G
            ?: return false
        // A null item throws here, once both listeners are known to exist.
        return (toolbarListener as ToolbarCallback).actionBar.windowCallback.wrapped.onMenuItemSelected(0, item!!)
    }

    override fun scheduleSelection(menu: MenuModel?, item: MenuItemModel?) {
        val popup = (target as CascadingPopup)
        val menuHandler = popup.handler
        // A null token removes every pending callback and message, not just those for this menu.
        menuHandler.removeCallbacksAndMessages(null)

        val items: List<ShownMenu> = popup.shownMenus

        // Example: with shown menus A, B, C, selecting in B gives index 1 and next menu C;
        // selecting in C leaves the next menu null.
        var menuIndex = -1
        for (i in items.indices) {
            if (menu === items[i].menu) {
                menuIndex = i
                break
            }
        }
        if (menuIndex == -1) {
            // A menu that is not shown schedules nothing, but anything that was pending has
            // already been cleared above.
            return
        }
        var nextMenu: ShownMenu? = null
        if (menuIndex + 1 < items.size) {
            nextMenu = items[menuIndex + 1]
        }
        // selection runs shortly later, tagged with the menu so it can be cancelled
        val runAt = SystemClock.uptimeMillis() + 200L
        // The menu is the token, so removePendingCallbacks for the same menu can cancel this
        // selection before its 200 ms delay ends.
        menuHandler.postAtTime(
            SelectionRunnable(this, nextMenu, item, menu, 1),
            menu,
            runAt
        )
    }

    /**
     * Only messages posted with this menu as token are removed; the item is not used.
     */
    override fun removePendingCallbacks(menu: MenuModel?, item: MenuItem?) {
        val popup = (target as CascadingPopup)
        val menuHandler = popup.handler
        menuHandler.removeCallbacksAndMessages(menu)
    }

    override fun openSubMenu(menu: MenuModel?) {
        val menuView = (target as ActionMenuView)
        val menuCallback = menuView.v
        menuCallback?.openSubMenu(menu)
    }
    /**
     * Returns false for the presenter's own menu; otherwise true only when a callback exists and
     * reports true.
     */
    override fun onSubMenuSelected(subMenu: MenuModel?): Boolean {
        val presenter = (target as OverflowPresenter)
        if (subMenu != presenter.menu) {
            // fails unless this is a submenu that has its item
            (subMenu as SubMenuModel).item!!
            val callback = presenter.callback
            return callback?.onSubMenuSelected(subMenu) == true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        val adView = (target as AdView)

        // Forwards the new configuration to the AdView through AdView's access$001 member.
        AdView.`access$001`(adView, newConfig)
    }

    /**
     * Only format 15 is accepted (UPC-A, per the error text): a leading 0 is added and the padded
     * encoder is called with format 8, so "12345678901" becomes "012345678901"; a null input
     * becomes the text "0null".
     */
    override fun encodeBarcode(contentsToEncode: String?, format: Int, hints: EnumMap<*, *>?): BarcodeMatrix? {
        return if (format == 15) {
            (target as PaddedEncoder).encodeBarcode("0$contentsToEncode", 8, hints)
        } else {
            // If Errors.illegalArgument returns instead of throwing, the result is null.
            Errors.illegalArgument("Can only encode UPC-A, but got " + FormatNames.nameOf(format))
            null
        }
    }


    override fun onCompleted(response: com.facebook.l0_2) {
        // Kind 9 reports only success or failure; every other kind reads its result from the
        // response body.
        when (kind) {
            9 -> {
                val callback = (target as com.facebook.gamingservices.n_2).f
                if (callback != null) {
                    // A non-null response.d sends onError with an s_2 built from its a() value;
                    // either way nothing is sent when no callback is set.
                    if (response.d != null) {
                        callback.onError(s_2(response.d.a()))
                    } else {
                        callback.onSuccess(com.facebook.gamingservices.m_2())
                    }
                }
            }
            else -> {
                val callback = (target as r_2).f
                if (callback != null) {
                    if (response.d != null) {
                        callback.onError(s_2(response.d.a()))
                    } else {
                        val gamingJoinGameResult = com.facebook.gamingservices.q_2()
                        var data: JSONObject
                        try {
                            data = response.b
                            // Fields are read from a nested "data" object when there is one,
                            // otherwise from the top level;
                            // {"data":{"request_id":"r1","to":["u1","u2"]}} gives r1 and [u1, u2].
                            data = data.optJSONObject("data") ?: data
                            gamingJoinGameResult.a = data.getString("request_id")
                            gamingJoinGameResult.b = ArrayList()
                            val members: JSONArray = data.getJSONArray("to")
                            for (i in 0 until members.length()) {
                                gamingJoinGameResult.b.add(members.getString(i))
                            }
                        } catch (e: JSONException) {
                            // Any JSON error, such as a missing "to", resets both fields, dropping
                            // values already read; onSuccess is still called.
                            gamingJoinGameResult.a = null
                            gamingJoinGameResult.b = ArrayList()
                        }
                        callback.onSuccess(gamingJoinGameResult)
                    }
                }
            }
        }
    }

    /**
     * With the latch count at one, whichever of cancel, failure or success comes first releases
     * waiters; later calls leave it at zero.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    /**
     * Completes the task with an error under its lock: the completed flag, the error and the
     * wake-up of waiters all happen in the locked region before task.c() runs.
     */
    fun setError(error: Exception) {
        val task = (target as com.facebook.bolts.g_2)
        task.a.lock()
        try {
            if (!task.c) {
                task.c = true
                task.f = error
                task.b.signalAll()
                task.c()
                // Returning inside try still runs the finally block, so the lock is released on
                // both paths.
                return
            }
        } finally {
            task.a.unlock()
        }
        // Reached only when the task was already completed, after the lock has been released.
        Errors.illegalState("Cannot set the error on a completed task.")
    }

    override fun logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the code to its name; an unknown code logs an empty message, and the code is stored on
     * the receiver whatever it is.
     */
    override fun onInstallResult(resultCode: Int, exception: Any?) {
        val msg: String = when (resultCode) {

            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            else -> ""
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            // Codes 6, 7 and 8 are logged as errors with the exception attached; an exception that
            // is not a Throwable throws here, before the code is stored.
            Log.e("ProfileInstaller", msg, exception as Throwable?)
        } else {
            Log.d("ProfileInstaller", msg)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }


    /**
     * Kind 26 opens a new stream on the File target; any other kind treats the target as a
     * ParcelFileDescriptor and takes ownership of it.
     */
    @Throws(IOException::class)
    fun openChannel(): FileChannel? {
        return when (kind) {
            26 -> {
                val inputStream = FileInputStream(target as File)
                inputStream.channel
            }
            else -> {
                val fd = target as ParcelFileDescriptor
                // A stat size of -1 means the descriptor is not a regular file: it is closed,
                // passed to a_2.j with the message, and null is returned.
                if (fd.statSize != -1L) {
                    ParcelFileDescriptor.AutoCloseInputStream(fd).channel
                } else {
                    fd.close()
                    com.facebook.unity.a_2.j(fd, "Not a file: ")
                    null
                }
            }
        }
    }

    fun logEvent(metrics: Bundle?, metricsMask: String?) {
        // When w0_2.c() is false the event is dropped without any signal to the caller.
        if (w0_2.c()) {
            (target as com.facebook.appevents.n_2).h(
                metrics,
                metricsMask
            )
        }
    }

    override suspend fun collect(collector: Collector) {
        // Picks how to collect from the kind: 14 forwards through code 0 and the fallback source
        // forwards through code 1.
        when (kind) {
            14 -> {
                val source = (target as Source)
                source.collect(ForwardingCollector(collector, 0))
            }
            15 ->
            {
                @Suppress("UNCHECKED_CAST")
                val block = (target as suspend (Collector) -> Unit)
                // The checked collector is bound to the current coroutine context, and the finally
                // block releases it even when the block throws or is cancelled.
                val safeCollector = CheckedCollector(collector, coroutineContext)
                try {
                    block.invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            13 -> {
                // A fresh tag for each call lets only the abort raised for this collection end it,
                // while aborts from any other collection propagate.
                val ownerTag = Any()
                @Suppress("UNCHECKED_CAST")
                val source = (target as SharedSource<Any?>)
                try {
                    source.collect(
                        OwnedCollector(
                            u_2(),
                            collector,
                            ownerTag,
                            1
                        )
                    )
                } catch (abort: AbortException) {
                    // only the abort raised for this collection ends it quietly
                    if (abort.owner != ownerTag) throw abort
                }
            }
            18 -> {
                @Suppress("UNCHECKED_CAST")
                val source = (target as ScopedSource<Any?>)
                val block = androidx.work.f_2(source, collector, null, 5)
                // Starts the block in a scope over the current continuation without dispatch, so
                // the call either returns at once or suspends until the scope resumes it.
                suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                    val scope = SourceScope(cont, cont.context)
                    Undispatched.startOrReturn(scope, scope, block)
                }
            }
            else -> (target as androidx.localbroadcastmanager.content.b_2)
                .collect(ForwardingCollector(collector, 1))
        }
    }

}
