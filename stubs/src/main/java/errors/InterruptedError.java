// Stand-in for CameraX's InterruptedRuntimeException.
package errors;

public class InterruptedError extends RuntimeException {
    public InterruptedError(InterruptedException cause) {
        super(cause);
    }
}
