// Stand-in for the shrunk helper that views a WebView boundary object through a boundary interface.
package androidx.datastore.preferences.protobuf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class o1_2 {
    // A proxy of the interface whose calls all go to the boundary object's handler.
    public static Object d(Class<?> boundaryInterface, InvocationHandler handler) {
        return Proxy.newProxyInstance(boundaryInterface.getClassLoader(), new Class<?>[] {boundaryInterface}, handler);
    }
}
