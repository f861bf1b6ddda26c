/*
 * Groups stateless helpers: exit-record reporting from ApplicationExitInfo, building AccessToken
 * and AuthenticationToken from result Bundles, fetching, parsing and checking RSA public keys and
 * signatures, HTTP response cacheability, and small conversion and formatting utilities. Exit
 * reporting runs through reportExitInfos. It filters the records, turns each reported one into
 * JSON with exitInfoToJson and then addCrashDetails, and returns a timestamp high-water mark that
 * the caller passes back on the next run. Key checking chains fetchPublicKeyString, which hands a
 * mode-0 DispatchRunnable to z_2.c() and blocks on a Condition, then parsePublicKey, then
 * verifySignature.
 */
package app.runtime

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.system.OsConstants
import android.util.Base64
import cache.CacheControlParser
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.AuthenticationToken
import com.facebook.internal.r0
import com.facebook.s_2
import com.facebook.z_2
import app.anr.AnrTraceParser
import app.anr.ExitTraceTask
import http.HttpResponse
import http.RequestContext
import preferences.PreferenceKey
import preferences.PreferencesStore
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URL
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SessionUtils {
    /**
     * Splits this process's exit records newer than lastExitTimestamp into crashesOut (ANR, Java
     * and native crashes) and memoryExitsOut (low-memory-type kills), and returns the newest
     * timestamp seen across all records. For example, with lastExitTimestamp 1000 and records at
     * 900, 1200 and 1500, the record at 900 is skipped, the other two are examined and 1500 is
     * returned. A negative lastExitTimestamp lets every record through, but without reading any
     * trace.
     */
    fun reportExitInfos(
        context: Context,
        lastExitTimestamp: Long,
        suppressUnsignaledMemoryExits: Boolean,
        memoryExitsOut: JSONArray,
        crashesOut: JSONArray,
    ): Long {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = context.applicationInfo.processName
        var highWaterMark = lastExitTimestamp
        // Trace reads stop after a 1.5 s budget; later crash records are marked "budget".
        val deadline = System.nanoTime() + 1_500_000_000L
        for (exitInfo in com.mbridge.msdk.activity.a_2.f(manager)) {
            // The mark advances before the filter runs, so records from other processes and of
            // unreported kinds also move it. None of them is examined again on the next call.
            highWaterMark = maxOf(highWaterMark, exitInfo.timestamp)
            // The strict comparison keeps a record stamped exactly at lastExitTimestamp from being
            // reported a second time.
            if (exitInfo.timestamp > lastExitTimestamp && process == exitInfo.processName) {
                val reason = exitInfo.reason
                val kind = when (reason) {
                    ApplicationExitInfo.REASON_ANR -> "anr"
                    ApplicationExitInfo.REASON_CRASH -> "java"
                    ApplicationExitInfo.REASON_CRASH_NATIVE -> "native"
                    else -> null
                }
                if (kind != null) {
                    val report = exitInfoToJson(exitInfo)
                    report.put("kind", kind)
                    report.put("status", exitInfo.status)
                    // Runs after kind and status are put, so the identity snapshot taken inside
                    // addCrashDetails includes both of them.
                    addCrashDetails(report, exitInfo)
                    // Traces are read only for ANRs and, from API 31, native crashes.
                    report.put("backtrace", when {
                        lastExitTimestamp < 0L -> AnrTraceParser.errorJson("baseline")
                        // The budget is checked only before a read starts, so one read can run
                        // past it by up to its 250 ms limit; a read that starts at 1.4 s can end
                        // near 1.65 s.
                        System.nanoTime() >= deadline -> AnrTraceParser.errorJson("budget")
                        else -> {
                            val isNative = exitInfo.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                            if ((isNative && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ||
                                (!isNative && exitInfo.reason == ApplicationExitInfo.REASON_ANR)
                            ) {
                                // Reading the trace may block, so it runs on the parser's executor with a
                                // 250 ms limit.
                                val future = try {
                                    // submit throws RejectedExecutionException when the executor
                                    // refuses the task, and that case is reported as "busy".
                                    AnrTraceParser.executor.submit(ExitTraceTask(exitInfo, isNative))
                                } catch (e: java.util.concurrent.RejectedExecutionException) {
                                    null
                                }
                                if (future == null) {
                                    AnrTraceParser.errorJson("busy")
                                } else {
                                    try {
                                        // An ExecutionException from the task, or a result that is
                                        // not a String, falls to the last catch and is reported as
                                        // "unreadable".
                                        future.get(250, TimeUnit.MILLISECONDS) as String?
                                    } catch (e: java.util.concurrent.TimeoutException) {
                                        // cancel(true) interrupts the task's thread, so an
                                        // abandoned read does not go on occupying the executor.
                                        future.cancel(true)
                                        AnrTraceParser.errorJson("timeout")
                                    } catch (e: InterruptedException) {
                                        future.cancel(true)
                                        // Restores the interrupt flag that the caught exception
                                        // cleared, so code further up still sees the interruption.
                                        Thread.currentThread().interrupt()
                                        AnrTraceParser.errorJson("interrupted")
                                    } catch (e: Exception) {
                                        AnrTraceParser.errorJson("unreadable")
                                    }
                                }
                            } else {
                                AnrTraceParser.errorJson("unsupported")
                            }
                        }
                    })
                    crashesOut.put(report)
                } else {
                    // Reason code 17 counts on its own; REASON_OTHER counts only when the
                    // description mentions MemoryLimiter.
                    val memoryLimiterExit =
                        reason == 17 ||
                            (reason == ApplicationExitInfo.REASON_OTHER &&
                                exitInfo.description?.contains("MemoryLimiter") == true)
                    // A SIGKILL signal is treated as a memory kill unless the caller has
                    // suppressed that case.
                    val unsignaledMemoryExit =
                        reason == ApplicationExitInfo.REASON_SIGNALED &&
                            exitInfo.status == OsConstants.SIGKILL &&
                            !suppressUnsignaledMemoryExits
                    if (reason == ApplicationExitInfo.REASON_LOW_MEMORY ||
                        memoryLimiterExit ||
                        unsignaledMemoryExit
                    ) {
                        // Lower importance values mean more important processes, so foreground
                        // (100) and visible (200) exits are kept and cached (400) exits are
                        // dropped.
                        if (exitInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            val report = exitInfoToJson(exitInfo)
                            report.put(
                                "reason",
                                when {
                                    // When several tests match, the order sets the label:
                                    // low_memory first, then memory_limiter, then signaled.
                                    reason == ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory"
                                    memoryLimiterExit -> "memory_limiter"
                                    else -> "signaled"
                                },
                            )
                            addCrashDetails(report, exitInfo)
                            memoryExitsOut.put(report)
                        }
                    }
                }
            }
        }
        return highWaterMark
    }

    /** Deserializes a [Parcelable] that may have been written as null. */
    fun <T : Parcelable> Parcel.readNullableParcelable(creator: Parcelable.Creator<T>): T? {
        // The int flag written before the object decides whether an object follows, so the writer
        // must have used the same nonzero-then-object layout.
        return if (readInt() != 0) {
            creator.createFromParcel(this)
        } else {
            null
        }
    }

    /**
     * Builds the base record. processStateSummary is split at its first '|': "42|idle" gives
     * app_build "42" and summary "idle", text without '|' becomes app_build with an empty summary,
     * and a null summary gives two empty strings. addCrashDetails later overwrites both fields, so
     * only the identity snapshot keeps this split.
     */
    fun exitInfoToJson(info: ApplicationExitInfo): JSONObject {
        val raw = info.processStateSummary
        val json = JSONObject()
        json.put("time", info.timestamp).put("pid", info.pid)
            .put("importance", info.importance).put("pss", info.pss).put("rss", info.rss)
        val text = raw?.toString(Charsets.UTF_8) ?: ""
        val separator = text.indexOf('|')
        json.put("app_build", if (separator < 0) text else text.substring(0, separator))
            .put("summary", if (separator < 0) "" else text.substring(separator + 1))
            .put("description", info.description ?: "")
        return json
    }

    /**
     * Adds the record's identity and replaces the build and summary with the values of a
     * "kb1|<build>|<summary>" process state summary; other summaries are flagged as foreign.
     * The description is kept only for crash and ANR exits, and only as "crash" or "anr".
     */
    fun addCrashDetails(report: JSONObject, info: ApplicationExitInfo) {
        // Snapshot of the fields written so far, used as the record's identity.
        report.put("identity", JSONObject(report.toString()))
        val raw = info.processStateSummary?.toString(Charsets.UTF_8) ?: ""
        // 4 is the length of "kb1|", so the build starts right after that prefix.
        val bodyStart = 4
        val separator = if (raw.startsWith("kb1|")) {
            // The build ends at the first '|' after the prefix. For "kb1|57|paused" the separator
            // is at 6, so the build is "57" and the summary is "paused".
            raw.indexOf('|', bodyStart)
        } else {
            -1
        }
        val build = if (separator < 0) "" else raw.substring(bodyStart, separator)
        // The build may be 0 to 20 digits, so "kb1||x" is accepted with an empty build, while
        // "kb1|v2|x" and "57|paused" are both foreign, leaving the build and summary empty.
        val foreign = separator < 0 || !build.matches(Regex("[0-9]{0,20}"))
        report.put("app_build", if (foreign) "" else build)
            .put("summary", if (foreign) "" else raw.substring(separator + 1))
            .put(
                "summary_foreign",
                raw.isNotEmpty() && foreign,
            )
        val description = info.description
        // The crash kind is derived from the reason again, because this method is also called for
        // memory exits.
        val kind = when (info.reason) {
            ApplicationExitInfo.REASON_ANR -> "anr"
            ApplicationExitInfo.REASON_CRASH -> "java"
            ApplicationExitInfo.REASON_CRASH_NATIVE -> "native"
            else -> null
        }
        if (kind != null) {
            report.put(
                "description",
                if (description == "crash" || description == "anr") description else "",
            )
        } else {
            // Memory exits drop the flag and keep the description that exitInfoToJson wrote.
            report.remove("summary_foreign")
        }
    }

    /**
     * Returns a token only when both the access token and the user id are non-empty; otherwise it
     * returns null. The two nulls leave declined and expired permissions unset, and the
     * last-refresh time is the current time.
     */
    fun createAccessTokenFromNativeLogin(bundle: Bundle, applicationId: String): AccessToken? {
        val expires = r0.o(bundle, "com.facebook.platform.extra.EXPIRES_SECONDS_SINCE_EPOCH", Date(0L))
        val permissions = bundle.getStringArrayList("com.facebook.platform.extra.PERMISSIONS")
        val token = bundle.getString("com.facebook.platform.extra.ACCESS_TOKEN")
        val dataAccessExpiration =
            r0.o(bundle, "com.facebook.platform.extra.EXTRA_DATA_ACCESS_EXPIRATION_TIME", Date(0L))
        if (!token.isNullOrEmpty()) {
            val userId = bundle.getString("com.facebook.platform.extra.USER_ID")
            if (!userId.isNullOrEmpty()) {
                val graphDomain = bundle.getString("graph_domain")
                return AccessToken(
                    token,
                    applicationId,
                    userId,
                    permissions,
                    null,
                    null,
                    AccessTokenSource.FACEBOOK_APPLICATION_SERVICE,
                    expires,
                    Date(),
                    dataAccessExpiration,
                    graphDomain,
                )
            }
        }
        return null
    }

    /**
     * Returns null when access_token is missing or when r0.F returns true for it. Otherwise the
     * user id comes from signed_request and may be null.
     */
    fun createAccessTokenFromWebBundle(
        requestedPermissions: Collection<String>?,
        bundle: Bundle,
        source: AccessTokenSource?,
        applicationId: String,
    ): AccessToken? {
        val expires = r0.o(bundle, "expires_in", Date())
        val token = bundle.getString("access_token")
        if (token != null) {
            val dataAccessExpiration = r0.o(bundle, "data_access_expiration_time", Date(0L))
            var permissions = requestedPermissions
            val grantedScopes = bundle.getString("granted_scopes")
            // Granted scopes, when present, replace requestedPermissions.
            if (grantedScopes != null && grantedScopes.length > 0) {
                // The split keeps empty and space-padded items, so "a,,b" gives ["a", "", "b"] and
                // "a, b" gives ["a", " b"].
                val scopes = grantedScopes.split(",").toTypedArray()
                permissions = arrayListOf(*scopes)
            }
            val deniedScopes = bundle.getString("denied_scopes")
            val declinedPermissions = if (deniedScopes != null && deniedScopes.length > 0) {
                val scopes = deniedScopes.split(",").toTypedArray()
                arrayListOf(*scopes)
            } else {
                null
            }
            val expiredScopes = bundle.getString("expired_scopes")
            val expiredPermissions = if (expiredScopes != null && expiredScopes.length > 0) {
                val scopes = expiredScopes.split(",").toTypedArray()
                arrayListOf(*scopes)
            } else {
                null
            }
            if (!r0.F(token)) {
                val graphDomain = bundle.getString("graph_domain")
                val userId = userIdFromSignedRequest(bundle.getString("signed_request"))
                return AccessToken(
                    token,
                    applicationId,
                    userId,
                    permissions,
                    declinedPermissions,
                    expiredPermissions,
                    source,
                    expires,
                    Date(),
                    dataAccessExpiration,
                    graphDomain,
                )
            }
        }
        return null
    }

    /**
     * Returns null unless both the id token and the expected nonce are non-empty. Any failure in
     * the AuthenticationToken constructor is rethrown as s_2, with the original exception as the
     * cause.
     */
    fun createAuthenticationToken(bundle: Bundle, expectedNonce: String?): AuthenticationToken? {
        val idToken = bundle.getString("id_token")
        if (!idToken.isNullOrEmpty() && !expectedNonce.isNullOrEmpty()) {
            try {
                return AuthenticationToken(idToken, expectedNonce)
            } catch (e: Exception) {
                throw s_2(e.message, e)
            }
        }
        return null
    }

    fun javaClassOf(kClass: KClass<*>): Class<*> {
        return kClass.java
    }

    /** Returns the boxed class for a primitive type, otherwise the class itself. */
    fun javaObjectTypeOf(kClass: KClass<*>): Class<*> {
        val javaClass = kClass.java
        if (javaClass.isPrimitive) {
            // The nine names cover every class for which isPrimitive is true, including void, so a
            // primitive never reaches the final return.
            when (javaClass.name) {
                "double" -> return java.lang.Double::class.java
                "int" -> return java.lang.Integer::class.java
                "byte" -> return java.lang.Byte::class.java
                "char" -> return java.lang.Character::class.java
                "long" -> return java.lang.Long::class.java
                "void" -> return java.lang.Void::class.java
                "boolean" -> return java.lang.Boolean::class.java
                "float" -> return java.lang.Float::class.java
                "short" -> return java.lang.Short::class.java
            }
        }
        return javaClass
    }

    fun readPreference(store: PreferencesStore, key: PreferenceKey, defaultValue: Serializable?): Any? {
        var value: Any? = store.values[key]
        // Byte arrays are handed out as copies so the stored value cannot be changed.
        if (value is ByteArray) {
            value = value.copyOf()
        }
        // A missing key and a stored null both give defaultValue.
        if (value == null) {
            return defaultValue
        }
        return value
    }

    fun parsePublicKey(key: String): PublicKey {
        // Removes newlines and the PEM header and footer, then decodes the rest with the default
        // Base64 flags. The bytes must be an X.509 SubjectPublicKeyInfo for an RSA key, or
        // generatePublic throws InvalidKeySpecException.
        val bytes = Base64.decode(
            key.replace("\n", "")
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", ""),
            Base64.DEFAULT,
        )
        val spec = X509EncodedKeySpec(bytes)
        return KeyFactory.getInstance("RSA").generatePublic(spec)
    }

    /** Fetches the public key for [keyId], waiting at most five seconds for the download. */
    fun fetchPublicKeyString(keyId: String): String? {
        val host = "www." + z_2.t
        val url = URL("https", host, "/.well-known/oauth/openid/keys/")
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        val result = Ref.ObjectRef<String?>()
        // The mode-0 runnable uses keyId as the JSON key and writes its answer into result.
        z_2.c().execute(DispatchRunnable(url, result, keyId, lock, condition, 0))
        lock.lock()
        try {
            // await releases the lock while waiting and returns after a signal or after 5000 ms.
            // Its return value is ignored, so a timeout simply leaves result as null.
            condition.await(5000L, TimeUnit.MILLISECONDS)
        } finally {
            lock.unlock()
        }
        return result.element
    }

    /**
     * Expects exactly two dot-separated parts and reads user_id from the Base64-decoded second
     * part. A wrong part count, bad JSON or a missing user_id is logged and gives null. Invalid
     * Base64 makes Base64.decode throw IllegalArgumentException, which this method does not catch.
     */
    fun userIdFromSignedRequest(signedRequest: String?): String? {
        if (signedRequest != null && signedRequest.length != 0) {
            try {
                val parts = signedRequest.split(".").toTypedArray()
                if (parts.size == 2) {
                    val payload = Base64.decode(parts[1], Base64.DEFAULT)
                    val json = String(Objects.requireNonNull(payload), Charsets.UTF_8)
                    return JSONObject(json).getString("user_id")
                }
            } catch (e: UnsupportedEncodingException) {
                // Reported below.
            } catch (e: JSONException) {
                // Reported below.
            }
            com.facebook.unity.a_2.k("Failed to retrieve user_id from signed_request")
        } else {
            com.facebook.unity.a_2.k("Authorization response does not contain the signed_request")
        }
        return null
    }

    /**
     * Zero counts as non-negative and gives positive infinity.
     */
    fun infiniteDurationOfSign(value: Long): Duration {
        if (value < 0L) {
            return -Duration.INFINITE
        }
        return Duration.INFINITE
    }

    /**
     * Only the listed status codes can be cached. For example, a 500 gives false, and a 302 with
     * no Expires header and no max-age, public or private directive gives false, while the same
     * 302 with max-age=60 continues to the no-store checks.
     */
    fun isCacheable(response: HttpResponse, request: RequestContext): Boolean {
        when (response.code) {
            200, 203, 204, 300, 301, 308, 404, 405, 410, 414, 501 -> {
            }
            302, 307 -> {
                // Temporary redirects are cached only with explicit expiry or visibility.
                if (response.headers.get("Expires") == null &&
                    response.cacheControl().maxAgeSeconds == -1 &&
                    !response.cacheControl().isPublic &&
                    !response.cacheControl().isPrivate
                ) {
                    return false
                }
            }
            else -> return false
        }
        // A no-store directive on either the response or the request rules caching out.
        if (!response.cacheControl().noStore) {
            var cacheControl = request.lazyCacheControl
            if (cacheControl == null) {
                cacheControl = CacheControlParser.parse(request.headers)
                // The request's cache-control is parsed once and stored on the request, so later
                // checks reuse it.
                request.lazyCacheControl = cacheControl
            }
            if (!cacheControl.noStore) {
                return true
            }
        }
        return false
    }

    /**
     * Replaces each "%s" in [template] with the next argument; leftover arguments are appended
     * in square brackets. The arguments are replaced by their strings in place.
     */
    fun lenientFormat(template: String, vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val values = args as Array<Any?>
        // Each argument is converted once. A toString that throws is logged and replaced by a
        // "<Class@hash threw Exception>" marker, so formatting itself never fails.
        for (i in values.indices) {
            val arg = values[i]
            values[i] = if (arg == null) {
                "null"
            } else {
                try {
                    arg.toString()
                } catch (e: Exception) {
                    val objectToString =
                        arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                    "<" + objectToString + " threw " + e.javaClass.name + ">"
                }
            }
        }
        // The capacity guesses about 16 characters per argument; the builder grows if that is too
        // small.
        val builder = StringBuilder(template.length + 16 * values.size)
        var templateStart = 0
        var argIndex = 0
        // Stops when the arguments run out or no "%s" remains. lenientFormat("a %s b %s", 1) gives
        // "a 1 b %s", and lenientFormat("x=%s", 1, 2, 3) gives "x=1 [2, 3]".
        while (argIndex < values.size) {
            val placeholderStart = template.indexOf("%s", templateStart)
            if (placeholderStart == -1) {
                break
            }
            builder.append(template, templateStart, placeholderStart)
            builder.append(values[argIndex++])
            templateStart = placeholderStart + 2
        }
        builder.append(template, templateStart, template.length)
        if (argIndex < values.size) {
            builder.append(" [")
            builder.append(values[argIndex++])
            while (argIndex < values.size) {
                builder.append(", ")
                builder.append(values[argIndex++])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /** Difference of two nanosecond readings that does not overflow. */
    fun saturatingDiff(value1: Long, value2: Long): Duration {
        val result = value1 - value2
        val unit = DurationUnit.NANOSECONDS
        // Subtraction overflows only when the operands have opposite signs and the result's sign
        // differs from value1's; the expression is negative in exactly that case.
        if (((result xor value1) and (result xor value2).inv()) < 0L) {
            val millisUnit = DurationUnit.MILLISECONDS
            if (unit < millisUnit) {
                // Subtracts the whole-millisecond and leftover-nanosecond parts separately so that
                // neither difference overflows. For value1 = Long.MAX_VALUE and value2 = -1 this
                // gives 9223372036854 ms plus 775807 - (-1) = 775808 ns.
                val resultMillis = value1 / 1000000L - value2 / 1000000L
                val resultNanos = value1 % 1000000L - value2 % 1000000L
                return resultMillis.toDuration(millisUnit) + resultNanos.toDuration(unit)
            }
            return -infiniteDurationOfSign(result)
        }
        return result.toDuration(unit)
    }

    /**
     * Checks a SHA256withRSA signature over the UTF-8 bytes of data; the signature must be
     * URL-safe Base64. Any exception gives false, so false covers malformed input as well as a
     * signature that does not match.
     */
    fun verifySignature(publicKey: PublicKey, data: String, signature: String): Boolean {
        return try {
            val verifier = Signature.getInstance("SHA256withRSA")
            verifier.initVerify(publicKey)
            verifier.update(data.toByteArray(Charsets.UTF_8))
            val signatureBytes = Base64.decode(signature, Base64.URL_SAFE)
            verifier.verify(signatureBytes)
        } catch (e: Exception) {
            false
        }
    }
}
