/*
 * Asks the billing service for purchases. The service's class is looked up by name, as the game
 * may ship without it; a missing service or method answers with no purchases.
 */
package billing;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import shield.CrashGuard;

public final class BillingQuery {
    public static final BillingQuery INSTANCE = new BillingQuery();
    /**
     * The same name is used to load the interface here and by PurchaseTracker to ask the binder
     * for its local interface.
     */
    static final String SERVICE = "com.android.vending.billing.IInAppBillingService";

    // In-app purchases; an empty list also when BillingQuery is disabled or the query throws.
    public static ArrayList queryPurchases(Context context, Object service) {
        // A target disabled in CrashGuard gets an empty list without any reflection being tried.
        if (CrashGuard.disabledTargets.contains(BillingQuery.class)) {
            return new ArrayList();
        }
        try {
            return INSTANCE.toPurchaseList(INSTANCE.queryPurchasesOfType(context, "inapp", service));
        }
        catch (Throwable t) {
            CrashGuard.handleThrowable(BillingQuery.class, t);
            return new ArrayList();
        }
    }

    public Object queryPurchasesOfType(Context context, String type, Object service) throws Exception {
        return invoke(context, service, "getPurchases", type);
    }

    public Object queryPurchaseHistory(Context context, Object service) throws Exception {
        return invoke(context, service, "getPurchaseHistory", "inapp");
    }

    /**
     * Returns null when there is no service, when the interface cannot be loaded, or when it has
     * no such method. toPurchaseList turns that null into an empty list. Otherwise the method is
     * called with the package name and the type.
     */
    private Object invoke(Context context, Object service, String name, String type) throws Exception {
        if (service == null) {
            return null;
        }
        final Class serviceClass = loadClass(context, SERVICE);
        final Method method = serviceClass == null ? null : findMethod(serviceClass, name);
        return method == null ? null : method.invoke(service, context.getPackageName(), type);
    }

    public ArrayList toPurchaseList(Object result) {
        // The result is copied into a new list; null or any value that is not a List gives an
        // empty list.
        return result instanceof List ? new ArrayList((List)result) : new ArrayList();
    }

    public Class loadClass(Context context, String name) {
        try {
            return context.getClassLoader().loadClass(name);
        }
        catch (ClassNotFoundException ex) {
            return null;
        }
    }

    public Method findMethod(Class type, String name) {
        // The first public method with the name is taken, inherited ones included, whatever its
        // parameters are.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }
}
