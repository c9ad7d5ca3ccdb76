package common;

import java.util.Collections;
import java.util.List;

/**
 * Single-element collections.
 */
public final class Singletons {

    private Singletons() {
    }

    /** An immutable list holding only the given element, which may be null. */
    public static <T> List<T> of(T element) {
        return Collections.singletonList(element);
    }
}
