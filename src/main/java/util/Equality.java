package util;

public final class Equality {
    private Equality() {
    }

    /** Null-safe equals: two nulls are the same. */
    public static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
