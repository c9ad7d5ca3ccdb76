// Stand-in for Kotlin atomicfu's AtomicRef.
package atomic;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicState {
    public static final AtomicReferenceFieldUpdater<AtomicState, Object> UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(AtomicState.class, Object.class, "value");

    public volatile Object value;

    public AtomicState(Object initial) {
        value = initial;
    }

    public boolean compareAndSet(Object expect, Object update) {
        return UPDATER.compareAndSet(this, expect, update);
    }
}
