package app.coroutine;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import k5.m_2;

// Continuation z oddzielonym kontekstem
public abstract class ContinuationImpl extends a_2 {
    public transient t4.c_2 j;
    public final t4.g_2 _context;

    public ContinuationImpl(t4.c_2 completion) {
        // A null completion gives a null context, which getContext then rejects with a
        // NullPointerException.
        this(completion,
                completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(t4.c_2 labels, t4.g_2 context) {
        super(labels);
        this._context = context;
    }

    @Override
    public t4.g_2 getContext() {
        t4.g_2 local = this._context;
        Objects.requireNonNull(local);
        return local;
    }

    @Override
    public void l() {
        t4.c_2 continuation = this.j;
        if (continuation != null && continuation != this) {
            t4.e_2 element = this.getContext().o(t4.d_2.h);
            Objects.requireNonNull(element);
            // Assumes any j other than this is a p5.f_2; anything else fails the cast.
            p5.f_2 dispatched = (p5.f_2) continuation;

            AtomicReferenceFieldUpdater updater = p5.f_2.o;
            // czeka, az pole przestanie byc zajete przez inny watek
            while (updater.get(dispatched) == p5.a_2.c) {
            }

            // The field is read again after the wait, and only an m_2 value gets o() called.
            Object state = updater.get(dispatched);
            m_2 cancellable = state instanceof m_2 ? (m_2) state : null;
            if (cancellable != null) {
                cancellable.o();
            }
        }

        // Always runs, so j is replaced by b_2.h even when nothing was cancelled.
        this.j = b_2.h;
    }

}
