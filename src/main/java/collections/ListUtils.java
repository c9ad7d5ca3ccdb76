package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * List helpers; every result is a new list.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static <T> List<T> toList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    public static <T> ArrayList<T> toMutableList(Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    /** The elements without repeats, in order of first appearance. */
    public static <T> List<T> distinct(Collection<? extends T> items) {
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    public static <T> T first(List<T> items) {
        return items.get(0);
    }

    /** Every element but the first. */
    public static <T> List<T> rest(List<T> items) {
        return new ArrayList<>(items.subList(1, items.size()));
    }
}
