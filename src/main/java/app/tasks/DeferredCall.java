/*
 * Wraps one of several deferred calls in a Runnable, chosen by mode. Mode 0 runs an upload attempt
 * for an EventUploader, mode 1 calls m_2.a, mode 2 calls MaxUnityAdManager.t, and any other mode
 * calls z_2.f. The fields are untyped and cast in run(), so their types must match the mode. The
 * four-argument constructor always builds mode 2.
 */
package app.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.z_2;

public final class DeferredCall implements Runnable {
    public final Object target;
    public final Object firstArg;
    public final int intArg;
    public final int mode;
    public final Object lastArg;

    public DeferredCall(MaxUnityAdManager target, MaxAdFormat firstArg, String lastArg, int intArg) {
        this.mode = 2;
        this.target = target;
        this.intArg = intArg;
        this.firstArg = firstArg;
        this.lastArg = lastArg;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        if (mode == 0) {
            final EventUploader uploader = (EventUploader) this.target;
            final transport.TransportKey key = (transport.TransportKey) this.firstArg;
            final int attempt = this.intArg;
            final Runnable runnable = (Runnable) this.lastArg;
            // In mode 0, old events are first purged by DatabaseTask mode 1 under the guard. Then
            // the batch is uploaded if a network is connected; otherwise a retry is scheduled
            // under the guard.
            final persistence.EventStore guard = (persistence.EventStore) uploader.guard;
            // If the guard throws GuardException, the key goes to workScheduler with attempt + 1,
            // so the next try counts as a later attempt.
            try {
                guard.runGuarded(new DatabaseTask((persistence.EventStore) uploader.eventStore, 1));
                final NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Context) uploader.context)
                        .getSystemService("connectivity")).getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network and counts as offline.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    guard.runGuarded(new ScheduleRetry(uploader, key, attempt));
                }
                else {
                    uploader.upload(key, attempt);
                }
                return;
            }
            catch (sync.GuardException guardException) {
                ((WorkScheduler) uploader.workScheduler).schedule(key, attempt + 1, false);
                return;
            }
            finally {
                // Runs in finally, so the caller's callback always runs: after an upload, after a
                // scheduled retry, after a guard failure, and even when an exception propagates.
                runnable.run();
            }
        }
        if (mode != 1) {
            if (mode != 2) {
                z_2.f((z_2) this.target, (AdapterErrorType) this.firstArg, this.intArg, (String) this.lastArg);
            }
            else {
                MaxUnityAdManager.t((MaxUnityAdManager) this.target, (MaxAdFormat) this.firstArg, (String) this.lastArg, this.intArg);
            }
            return;
        }
        final com.applovin.impl.sdk.m_2 instance = (com.applovin.impl.sdk.m_2) this.target;
        // Mode 1 treats firstArg and lastArg as Strings.
        com.applovin.impl.sdk.m_2.a(instance, (String) this.firstArg, this.intArg, (String) this.lastArg);
    }

    public DeferredCall(Object target, Object firstArg, int intArg, Object lastArg, int mode) {
        this.mode = mode;
        this.target = target;
        this.firstArg = firstArg;
        this.intArg = intArg;
        this.lastArg = lastArg;
    }
}
