/* Stand-in for the Play billing purchases listener: the result of a query, then its purchases. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Object> purchases);
}
