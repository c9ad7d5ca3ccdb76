package app.bridge;

/**
 * Receives the result of a pigeon call: Unit on success, otherwise a core.Failure.
 */
public interface e_2 {
    void d(p4.g_2 result);
}
