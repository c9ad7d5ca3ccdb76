// Stand-in for CameraX's ImageCapture (flash mode lock).
package core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CaptureUseCase {
    public final AtomicReference<Integer> pendingMode = new AtomicReference<>();
    public int mode;
    /** Modes sent to the camera control, in order. */
    public final List<Integer> appliedModes = new ArrayList<>();

    public int currentMode() {
        return mode;
    }

    public void applyMode() {
        appliedModes.add(mode);
    }
}
