/*
 * The form of BillingBridge whose query takes a parameters object built from the request.
 */
package billing;

public class ParamBillingBridge extends BillingBridge {
    public ParamBillingBridge(Object client) throws ReflectiveOperationException {
        super(client, Class.forName("com.android.billingclient.api.QueryPurchasesParams"));
    }

    public Object buildParams(BillingRequest request) throws ReflectiveOperationException {
        return queryMethod.getParameterTypes()[0].getConstructor(String.class).newInstance(request.payload);
    }
}
