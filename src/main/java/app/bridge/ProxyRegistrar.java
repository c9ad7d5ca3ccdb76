package app.bridge;

import pigeon.InstanceManager;

/**
 * What the pigeon APIs share: the instance manager that maps identifiers to instances.
 */
public final class ProxyRegistrar {

    public final InstanceManager instanceManager;

    public ProxyRegistrar(InstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }
}
