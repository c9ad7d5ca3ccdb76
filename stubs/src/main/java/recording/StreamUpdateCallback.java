// Stand-in for CameraX's capture callback that completes a stream update.
package recording;

import java.util.concurrent.atomic.AtomicBoolean;

import session.MutableTagBundle;
import session.SessionConfigBuilder;

public class StreamUpdateCallback {
    public final AtomicBoolean completed;
    public final futures.Completer completer;
    public final SessionConfigBuilder output;

    public StreamUpdateCallback(AtomicBoolean completed, futures.Completer completer, SessionConfigBuilder output) {
        this.completed = completed;
        this.completer = completer;
        this.output = output;
    }

    /** A capture carrying tags completes the completer once, when they hold its hash. */
    public void onCaptureCompleted(MutableTagBundle tags) {
        Object tag = tags.tags.get("androidx.camera.video.VideoCapture.streamUpdate");
        if (Integer.valueOf(completer.hashCode()).equals(tag) && !completed.getAndSet(true)) {
            completer.set(null);
            output.captureConfig.removeCameraCaptureCallback(this);
        }
    }
}
