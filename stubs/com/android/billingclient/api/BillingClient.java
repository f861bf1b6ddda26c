/* Stand-in for the Play billing client: every purchases query answers unpaid, with no purchases. */
package com.android.billingclient.api;

import android.util.Log;

import java.util.ArrayList;

public class BillingClient {
    /**
     * Calls the listener at once with no purchases, and never queries Google Play.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        Log.i("BillingClient", "queryPurchasesAsync(" + productType + ", " + listener + ")");
        listener.onQueryPurchasesResponse(new BillingResult(), new ArrayList<>());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        Log.i("BillingClient", "queryPurchasesAsync(" + params.productType + ", " + listener + ")");
        listener.onQueryPurchasesResponse(new BillingResult(), new ArrayList<>());
    }
}
