/*
 * One shared immutable empty list; adding to it throws.
 */
package collections;

import java.util.Collections;
import java.util.List;

/**
 * Shared empty collections.
 */
public final class Empty {
    public static final List LIST = Collections.emptyList();

    private Empty() {
    }
}
