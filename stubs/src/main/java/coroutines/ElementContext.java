// Stands in for Kotlin's CombinedContext: a coroutine context holding elements by key.
package coroutines;

import java.util.HashMap;
import java.util.Map;

import t4.e_2;
import t4.g_2;

public final class ElementContext implements g_2 {
    private final Map<Object, e_2> elements = new HashMap<>();

    /** Stores the element under the key, replacing any earlier one, and returns this context. */
    public ElementContext put(Object key, e_2 element) {
        elements.put(key, element);
        return this;
    }

    @Override
    public e_2 o(Object key) {
        return elements.get(key);
    }
}
