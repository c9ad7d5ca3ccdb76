// Stands in for Kotlin's CoroutineContext: elements found by their key.
package t4;

public interface g_2 {
    /** The element stored under the key, or null. */
    e_2 o(Object key);
}
