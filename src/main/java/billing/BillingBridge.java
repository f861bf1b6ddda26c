/*
 * Reaches the billing client through reflection, so the game runs whether or not the billing
 * library is in the build. The query takes the product type and a purchases listener.
 */
package billing;

import java.lang.reflect.Method;

public class BillingBridge {
    public final Class<?> clientClass;
    public final Class<?> listenerClass;
    public final Method queryMethod;
    private final Object client;

    public BillingBridge(Object client) throws ReflectiveOperationException {
        this(client, String.class);
    }

    BillingBridge(Object client, Class<?> queryType) throws ReflectiveOperationException {
        this.client = client;
        clientClass = Class.forName("com.android.billingclient.api.BillingClient");
        listenerClass = Class.forName("com.android.billingclient.api.PurchasesResponseListener");
        queryMethod = clientClass.getMethod("queryPurchasesAsync", queryType, listenerClass);
    }

    public Object getClient() {
        return client;
    }
}
