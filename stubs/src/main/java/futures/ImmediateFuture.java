// Stand-in for CameraX's ImmediateFuture (Futures.immediateFuture).
package futures;

import async.FutureResult;

public final class ImmediateFuture extends FutureResult {
    public static final FutureResult NULL_FUTURE = new ImmediateFuture(null);

    private ImmediateFuture(Object value) {
        set(value);
    }
}
