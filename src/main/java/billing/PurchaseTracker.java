/*
 * Binds the Play Store's billing service once, so the purchase queries have a service to ask.
 */
package billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.z_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PurchaseTracker {
    private static final AtomicBoolean started = new AtomicBoolean(false);

    public static void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        z_2.a().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Only a binder that hands out the interface itself is used: a remote one needs
                // the service's generated proxy, which this build does not ship.
                PurchaseLogger.billingService = binder == null ? null : binder.queryLocalInterface(BillingQuery.SERVICE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PurchaseLogger.billingService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
