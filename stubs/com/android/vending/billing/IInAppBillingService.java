// Stand-in for the Play Store's in-app billing service interface; nothing here implements it, so no purchases.
package com.android.vending.billing;

import android.os.IInterface;

import java.util.List;

public interface IInAppBillingService extends IInterface {
    List getPurchases(String packageName, String type);

    List getPurchaseHistory(String packageName, String type);
}
