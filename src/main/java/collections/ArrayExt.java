package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array to list helpers.
 */
public final class ArrayExt {

    private ArrayExt() {
    }

    /** A fixed-size list view backed by the array. */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    /** A new list holding the array's elements. */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
