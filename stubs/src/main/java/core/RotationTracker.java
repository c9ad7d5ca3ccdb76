// Stand-in for CameraX's rotation tracker that CameraX shutdown resets.
package core;

import java.util.HashMap;
import java.util.Map;

public class RotationTracker {
    public final Object lock = new Object();
    public final OrientationListener orientationListener = new OrientationListener();
    public final Map<Object, Object> listeners = new HashMap<>();
    public int rotation;
}
