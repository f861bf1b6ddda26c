/*
 * Logs the purchases that the billing queries found, and holds the billing service they ask.
 */
package billing;

import android.content.Context;
import android.util.Log;

import java.util.List;

public final class PurchaseLogger {
    // The bound IInAppBillingService; null until PurchaseTracker connects one.
    public static volatile Object billingService;

    // A null list (a failed or disabled query) logs nothing.
    public static void logPurchases(Context context, List purchases, boolean subscription) {
        if (purchases == null) {
            return;
        }
        for (Object purchase : purchases) {
            Log.i("PurchaseLogger", (subscription ? "Subscription " : "Purchase ") + purchase);
        }
    }
}
