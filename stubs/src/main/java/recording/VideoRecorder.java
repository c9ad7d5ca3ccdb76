// Stand-in for CameraX's Recorder.
package recording;

public class VideoRecorder {
    public Recording inProgressRecording;
    public Object muxer;
    public int pendingError;
    public Throwable pendingCause;
    /** What the last finalizeRecording got; null before one. */
    public Integer finalizedError;
    public Throwable finalizedCause;

    /**
     * Only stores its arguments; CameraX's Recorder actually finalizes the recording.
     */
    public void finalizeRecording(int error, Throwable cause) {
        finalizedError = error;
        finalizedCause = cause;
    }

    public static class Recording {
        public final boolean persistent;

        public Recording(boolean persistent) {
            this.persistent = persistent;
        }
    }
}
