// Stands in for Kotlin's Continuation: a suspended computation and the context it runs in.
package t4;

public interface c_2 {
    g_2 getContext();
}
