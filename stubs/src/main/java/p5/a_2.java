// Stands in for kotlinx.coroutines' REUSABLE_CLAIMED symbol of DispatchedContinuation.
package p5;

public final class a_2 {
    /** Marks a reusable cancellable continuation slot as claimed by another thread. */
    public static final Object c = new Object();

    private a_2() {
    }
}
