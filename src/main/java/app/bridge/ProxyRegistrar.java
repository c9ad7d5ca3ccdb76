package app.bridge;

/**
 * What the pigeon APIs share; i is the instance manager that maps identifiers to instances.
 */
public final class ProxyRegistrar {

    public final i4.r_2 i;

    public ProxyRegistrar(i4.r_2 instanceManager) {
        this.i = instanceManager;
    }
}
