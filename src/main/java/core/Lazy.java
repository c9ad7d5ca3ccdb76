package core;

import function.Supplier;

/**
 * A value computed by its supplier on first access and then reused; access is synchronized.
 */
public final class Lazy {
    private Supplier initializer;
    private Object value;
    private boolean initialized;

    public Lazy(Supplier initializer) {
        initializer.getClass();
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (!initialized) {
            value = initializer.get();
            initialized = true;
            // The supplier is not needed any more once the value is known.
            initializer = null;
        }
        return value;
    }

    public final synchronized boolean isInitialized() {
        return initialized;
    }
}
