// Stands in for kotlinx.coroutines' CancellableContinuationImpl: records that it was detached from its parent.
package coroutines;

public final class CancellableContinuation {
    public volatile boolean detached;

    /** Detaches this continuation from its parent job. */
    public void detachChild() {
        detached = true;
    }
}
