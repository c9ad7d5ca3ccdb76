package app.coroutine;

import kotlin.coroutines.Continuation;

/**
 * Base of the app's continuations: keeps the completion that is resumed when this one ends.
 */
public abstract class BaseContinuationImpl implements Continuation {
    public final Continuation completion;

    public BaseContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    /** Releases the intercepted continuation; the base holds none. */
    public void releaseIntercepted() {
    }
}
