package app.coroutine;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import coroutines.CancellableContinuation;
import coroutines.DispatchedContinuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

// Continuation z oddzielonym kontekstem
public abstract class ContinuationImpl extends BaseContinuationImpl {
    public transient Continuation intercepted;
    public final CoroutineContext _context;

    public ContinuationImpl(Continuation completion) {
        // A null completion gives a null context, which getContext then rejects with a
        // NullPointerException.
        this(completion,
                completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext local = this._context;
        Objects.requireNonNull(local);
        return local;
    }

    @Override
    public void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        if (continuation != null && continuation != this) {
            CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.Key);
            Objects.requireNonNull(element);
            // Assumes any intercepted continuation other than this is a DispatchedContinuation;
            // anything else fails the cast.
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;

            AtomicReferenceFieldUpdater updater = DispatchedContinuation.REUSABLE_CONTINUATION;
            // czeka, az pole przestanie byc zajete przez inny watek
            while (updater.get(dispatched) == DispatchedContinuation.REUSABLE_CLAIMED) {
            }

            // The field is read again after the wait, and only a CancellableContinuation is detached.
            Object state = updater.get(dispatched);
            CancellableContinuation cancellable = state instanceof CancellableContinuation ? (CancellableContinuation) state : null;
            if (cancellable != null) {
                cancellable.detachChild();
            }
        }

        // Always runs, so intercepted is replaced by CompletedContinuation.INSTANCE even when nothing
        // was detached.
        this.intercepted = CompletedContinuation.INSTANCE;
    }

}
