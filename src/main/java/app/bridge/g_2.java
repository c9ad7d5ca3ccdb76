package app.bridge;

/**
 * A pigeon API; a_3 holds the registrar whose instance manager keeps the instances it creates.
 */
public final class g_2 {

    public final ProxyRegistrar a_3;

    public g_2(ProxyRegistrar registrar) {
        this.a_3 = registrar;
    }
}
