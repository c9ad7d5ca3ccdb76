// Stand-in for CameraX's MutableTagBundle.
package session;

import java.util.HashMap;
import java.util.Map;

public class MutableTagBundle {
    public final Map<String, Object> tags = new HashMap<>();
}
