package app.coroutine;

/**
 * Marks a continuation that has completed; it has no context any more.
 */
public final class b_2 implements t4.c_2 {
    public static final b_2 h = new b_2();

    private b_2() {
    }

    @Override
    public t4.g_2 getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
