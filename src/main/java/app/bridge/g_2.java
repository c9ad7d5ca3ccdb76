package app.bridge;

/**
 * A pigeon API; its registrar's instance manager keeps the instances it creates.
 */
public final class g_2 {

    public final ProxyRegistrar registrar;

    public g_2(ProxyRegistrar registrar) {
        this.registrar = registrar;
    }
}
