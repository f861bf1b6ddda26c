/*
 * Reflective calls shared by the billing bridges and their listener proxies.
 */
package billing;

import java.lang.reflect.Method;

public final class Reflection {
    private Reflection() {
    }

    public static Object invokeMethod(Class<?> owner, Method method, Object target, Object[] args) throws ReflectiveOperationException {
        // A client of another class fails here, naming both classes.
        return method.invoke(owner.cast(target), args);
    }

    // A listener proxy answers Object's own methods itself (a client may log or compare it).
    static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return "BillingListener@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }
}
