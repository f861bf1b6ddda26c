/*
 * Serves the purchases listener proxy of a BillingBridge query: the answer's purchase list goes
 * into the request, then the runnable runs.
 */
package billing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

public final class BridgeInvocationHandler implements InvocationHandler {
    private final BillingBridge bridge;
    private final BillingRequest request;
    private final Runnable onAnswer;

    public BridgeInvocationHandler(BillingBridge bridge, BillingRequest request, Runnable onAnswer) {
        this.bridge = bridge;
        this.request = request;
        this.onAnswer = onAnswer;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() != bridge.listenerClass) {
            return Reflection.objectMethod(proxy, method, args);
        }
        // The listener is called with the billing result and then the purchase list.
        request.purchases = (List<?>) args[1];
        onAnswer.run();
        return null;
    }
}
