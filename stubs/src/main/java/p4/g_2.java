// Stand-in for Kotlin's Result: holds the value (Unit) or a core.Failure.
package p4;

public final class g_2 {

    public final Object value;

    public g_2(Object value) {
        this.value = value;
    }
}
