// Stand-in for CameraX's capture callback that completes a stream update.
package w0;

import java.util.concurrent.atomic.AtomicBoolean;

public class l0_2 {
    public final AtomicBoolean completed;
    public final j1.i_2 completer;
    public final f0.j2_2 output;

    public l0_2(AtomicBoolean completed, j1.i_2 completer, f0.j2_2 output) {
        this.completed = completed;
        this.completer = completer;
        this.output = output;
    }

    /** A capture carrying tags completes the completer once, when they hold its hash. */
    public void onCaptureCompleted(f0.w1_2 tags) {
        Object tag = tags.a.get("androidx.camera.video.VideoCapture.streamUpdate");
        if (Integer.valueOf(completer.hashCode()).equals(tag) && !completed.getAndSet(true)) {
            completer.set(null);
            output.b.removeListener(this);
        }
    }
}
