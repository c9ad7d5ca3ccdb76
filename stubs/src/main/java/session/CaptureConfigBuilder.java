// Stand-in for CameraX's CaptureConfig.Builder.
package session;

import java.util.ArrayList;
import java.util.List;

import recording.StreamUpdateCallback;

public class CaptureConfigBuilder {
    public final MutableTagBundle tagBundle = new MutableTagBundle();
    public final List<StreamUpdateCallback> listeners = new ArrayList<>();

    public void addCameraCaptureCallback(StreamUpdateCallback listener) {
        // Unlike CameraX, a callback that was already added is added again.
        listeners.add(listener);
    }

    public void removeCameraCaptureCallback(StreamUpdateCallback listener) {
        listeners.remove(listener);
    }
}
