// Stand-in for CameraX's rotation tracker that CameraX shutdown resets.
package z;

import java.util.HashMap;
import java.util.Map;

import core.OrientationListener;

public class q1_2 {
    public final Object a = new Object();
    public final OrientationListener b = new OrientationListener();
    public final Map<Object, Object> c = new HashMap<>();
    public int d;
}
