/*
 * Serves the purchases listener proxy of a ParamBillingBridge query. values holds the request and
 * the runnable; purchasesIndex says where the purchase list is among the listener's arguments.
 */
package billing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

public final class ParamInvocationHandler implements InvocationHandler {
    private final ParamBillingBridge bridge;
    private final Object[] values;
    private final int purchasesIndex;

    public ParamInvocationHandler(ParamBillingBridge bridge, Object[] values, int purchasesIndex) {
        this.bridge = bridge;
        this.values = values;
        this.purchasesIndex = purchasesIndex;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() != bridge.listenerClass) {
            return Reflection.objectMethod(proxy, method, args);
        }
        ((BillingRequest) values[0]).purchases = (List<?>) args[purchasesIndex];
        ((Runnable) values[1]).run();
        return null;
    }
}
