// Stands in for kotlinx.coroutines' DispatchedContinuation: may hold a reusable cancellable continuation.
package p5;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import t4.c_2;
import t4.g_2;

public final class f_2 implements c_2 {
    /** Updates the reusable cancellable continuation slot; a_2.c while another thread claims it. */
    public static final AtomicReferenceFieldUpdater<f_2, Object> o =
            AtomicReferenceFieldUpdater.newUpdater(f_2.class, Object.class, "reusableCancellableContinuation");

    public final c_2 continuation;
    private volatile Object reusableCancellableContinuation;

    public f_2(c_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public g_2 getContext() {
        return continuation.getContext();
    }
}
