package collections;

import java.util.Arrays;
import java.util.List;

/**
 * List construction.
 */
public final class Lists {

    private Lists() {
    }

    /** A fixed-size list of the given elements, in order. */
    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }
}
