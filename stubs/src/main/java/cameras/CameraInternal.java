// Stand-in for CameraX's CameraInternal, released at shutdown.
package f0;

import async.FutureResult;

public class e0_2 {
    /** Completed by the camera once it is closed. */
    public final FutureResult releaseFuture = new FutureResult();
    public boolean released;

    public FutureResult release() {
        released = true;
        return releaseFuture;
    }
}
