// Stand-in for CameraX's MutableTagBundle.
package f0;

import java.util.HashMap;
import java.util.Map;

public class w1_2 {
    public final Map<String, Object> a = new HashMap<>();
}
