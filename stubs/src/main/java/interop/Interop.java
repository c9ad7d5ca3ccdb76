// Stand-in for androidx.webkit's boundary reflection helper and Kotlin's atomicfu atomic().
package interop;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import atomic.AtomicState;

public final class Interop {

    private Interop() {
    }

    /** A proxy of iface whose every call goes to handler (an InvocationHandler). */
    public static Object castTo(Class<?> iface, Object handler) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (InvocationHandler) handler);
    }

    public static AtomicState atomic(Object value) {
        return new AtomicState(value);
    }
}
