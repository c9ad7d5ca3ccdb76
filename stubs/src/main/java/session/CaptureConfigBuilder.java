// Stand-in for CameraX's CaptureConfig.Builder.
package session;

import java.util.ArrayList;
import java.util.List;

public class CaptureConfigBuilder {
    public final f0.w1_2 m = new f0.w1_2();
    public final List<w0.l0_2> listeners = new ArrayList<>();

    public void c(w0.l0_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(w0.l0_2 listener) {
        listeners.remove(listener);
    }
}
