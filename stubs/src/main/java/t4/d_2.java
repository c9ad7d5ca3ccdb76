// Stands in for Kotlin's ContinuationInterceptor: the context element that intercepts continuations.
package t4;

public interface d_2 extends e_2 {
    /** The key the interceptor is stored under in a context. */
    Object h = new Object();
}
