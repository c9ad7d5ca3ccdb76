// Stand-in for CameraX's CameraInternal, released at shutdown.
package cameras;

import async.FutureResult;

public class CameraInternal {
    /** Completed by the camera once it is closed. */
    public final FutureResult releaseFuture = new FutureResult();
    public boolean released;

    public FutureResult release() {
        released = true;
        return releaseFuture;
    }
}
