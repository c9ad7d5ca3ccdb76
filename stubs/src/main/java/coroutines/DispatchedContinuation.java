// Stands in for kotlinx.coroutines' DispatchedContinuation: may hold a reusable cancellable continuation.
package coroutines;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class DispatchedContinuation implements Continuation {
    /** Marks the reusable cancellable continuation slot as claimed by another thread. */
    public static final Object REUSABLE_CLAIMED = new Object();

    /** Updates the reusable cancellable continuation slot; REUSABLE_CLAIMED while another thread claims it. */
    public static final AtomicReferenceFieldUpdater<DispatchedContinuation, Object> REUSABLE_CONTINUATION =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "reusableCancellableContinuation");

    public final Continuation continuation;
    private volatile Object reusableCancellableContinuation;

    public DispatchedContinuation(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public CoroutineContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }
}
