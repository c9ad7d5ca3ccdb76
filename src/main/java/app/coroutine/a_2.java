package app.coroutine;

/**
 * Base of the app's continuations: keeps the completion that is resumed when this one ends.
 */
public abstract class a_2 implements t4.c_2 {
    public final t4.c_2 h;

    public a_2(t4.c_2 completion) {
        this.h = completion;
    }

    /** Releases the intercepted continuation; the base holds none. */
    public void l() {
    }
}
