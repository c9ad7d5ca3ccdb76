// Stand-in for webview_flutter's instance manager (identifier to instance).
package pigeon;

import java.util.HashMap;
import java.util.Map;

public final class InstanceManager {

    public final Map<Long, Object> instances = new HashMap<>();

    /** Keeps instance under id; an id already in use is refused. */
    public void addDartCreatedInstance(long id, Object instance) {
        if (instances.containsKey(id)) {
            throw new IllegalArgumentException("Identifier has already been added: " + id);
        }
        instances.put(id, instance);
    }
}
