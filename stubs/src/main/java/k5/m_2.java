// Stands in for kotlinx.coroutines' CancellableContinuationImpl: records that it was cancelled.
package k5;

public final class m_2 {
    public volatile boolean cancelled;

    /** Cancels this continuation. */
    public void o() {
        cancelled = true;
    }
}
