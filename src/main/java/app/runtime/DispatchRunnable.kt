/*
 * Packs five untyped argument slots and a mode code into one Runnable, so several different
 * deferred calls can be posted through the same class; run() picks a branch by mode, casts each
 * slot to the type that branch needs and forwards the values to a static helper. Mode 0 is the
 * only branch whose work is written out here: it downloads a JSON document, stores the value for a
 * key in a shared ObjectRef and then signals a Condition under its lock, which is how
 * SessionUtils.fetchPublicKeyString waits for the result. Callers must put values of the right
 * types in the slots for the mode they choose.
 */
package app.runtime

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.lifecycle.o_2
import com.applovin.impl.a9_2
import com.applovin.impl.c3_2
import com.applovin.impl.f1_2
import com.applovin.impl.g3_2
import com.applovin.impl.l6_2
import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.impl.r2_2
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.sdk.AppLovinAd
import com.ironsource.Qd
import com.ironsource.ab
import com.ironsource.i5_2
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import com.vungle.ads.internal.downloader.Downloader
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor
import com.vungle.ads.internal.load.MraidJsLoader
import com.vungle.ads.internal.model.AdPayload
import com.vungle.ads.internal.util.PathProvider
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Each slot holds the argument at its position. For example, fetchPublicKeyString passes (url,
 * result, keyId, lock, condition, 0), so `second` holds the ObjectRef and `third` the key id, as
 * mode 0 expects.
 */
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val mode: Int,
) : Runnable {

    /**
     * Fixes the mode at 2. The String comes before the c3_2 here, but ends up in `third` and the
     * c3_2 in `second`, and mode 2 reads them from exactly those slots.
     */
    constructor(
        first: l6_2,
        third: String,
        second: c3_2,
        fourth: Activity,
        fifth: MaxAdFormat,
    ) : this(first, second, third, fourth, fifth, 2)

    override fun run() {
        // Any mode outside 0 to 8 takes the last branch. A slot that holds the wrong type for the
        // chosen mode throws ClassCastException before any call is made.
        when (mode) {
            0 -> {
                val url = first as java.net.URL
                val result = second as Ref.ObjectRef<String?>
                val keyId = third as String
                val lock = fourth as ReentrantLock
                val condition = fifth as Condition
                val connection = url.openConnection() as HttpURLConnection
                try {
                    val stream = connection.inputStream
                    val reader = InputStreamReader(stream, Charsets.UTF_8)
                    // Reads the whole response body as UTF-8 text before parsing it as a single
                    // JSON object.
                    val json = BufferedReader(reader, DEFAULT_BUFFER_SIZE).readText()
                    connection.inputStream.close()
                    // optString gives an empty string rather than null when the key is absent, so
                    // the waiting thread sees null only when the download or the parse threw.
                    result.element = JSONObject(json).optString(keyId)
                } catch (e: Exception) {
                    // Failures are only logged, under SessionUtils' class name; the result is left
                    // unset.
                    Log.d(SessionUtils::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    connection.disconnect()
                    // Condition.signal must be called while holding its lock, and it is sent from
                    // finally so the waiting thread is woken on success and on failure alike.
                    lock.withLock {
                        condition.signal()
                    }
                }
                return
            }
            // Modes 1 to 8 and the fallback only cast and delegate. Mode 2 passes `third` before
            // `second`, while the other delegating branches pass `second` before `third`.
            1 -> f1_2.a(
                first as f1_2,
                second as View,
                third as FrameLayout,
                fourth as ViewTreeObserver,
                fifth as a9_2,
            )
            2 -> l6_2.e(
                first as l6_2,
                third as String,
                second as c3_2,
                fourth as Activity,
                fifth as MaxAdFormat,
            )
            3 -> MediationServiceImpl.c(
                first as MediationServiceImpl,
                second as g3_2,
                third as Map<*, *>,
                fourth as Map<*, *>,
                fifth as Activity,
            )
            4 -> r2_2.f(
                first as r2_2,
                second as o_2,
                third as AppLovinAd,
                fourth as ViewGroup,
                fifth as Activity,
            )
            // `fourth` is passed without a cast, so this branch accepts any value in that slot,
            // including null.
            5 -> MaxUnityAdManager.d(
                first as MaxUnityAdManager,
                second as MaxAdFormat,
                third as String,
                fourth,
                fifth as String,
            )
            // In this branch `fifth` must be a Point, while mode 7 expects a String in the same
            // slot.
            6 -> MaxUnityAdManager.h(
                first as MaxUnityAdManager,
                second as MaxAdFormat,
                third as String,
                fourth as String,
                fifth as Point,
            )
            7 -> MaxUnityAdManager.w(
                first as MaxUnityAdManager,
                second as MaxAdFormat,
                third as String,
                fourth as String,
                fifth as String,
            )
            8 -> ab.a.b(
                first as LevelPlayInitRequest,
                second as Qd,
                third as Context,
                fourth as i5_2,
                fifth as LevelPlayInitListener,
            )
            else -> MraidJsLoader.a(
                first as MraidJsLoader.DownloadResultListener,
                second as AdPayload,
                third as PathProvider,
                fourth as Downloader,
                fifth as VungleThreadPoolExecutor,
            )
        }
    }
}
