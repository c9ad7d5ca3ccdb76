package collections;

import core.Pair;

import java.util.LinkedHashMap;

public final class Maps {
    private Maps() {
    }

    /** Keeps the pairs' order; a later pair with the same key replaces the earlier value. */
    public static LinkedHashMap<Object, Object> mapOf(Pair[] pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
