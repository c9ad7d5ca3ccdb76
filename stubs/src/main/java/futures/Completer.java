// Stand-in for CameraX's CallbackToFutureAdapter.Completer.
package futures;

import async.FutureResult;

/**
 * A completer dropped unset leaves its future pending; CameraX's fails it.
 */
public final class Completer {
    public final FutureResult future = new FutureResult();
    /** Completes with null when future is cancelled. */
    public final FutureResult cancellation = new FutureResult();

    public Completer() {
        future.addListener(() -> {
            if (future.isCancelled()) cancellation.set(null);
        }, new executors.DirectExecutor());
    }

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable exception) {
        return future.setException(exception);
    }

    public boolean setCancelled() {
        return future.cancel(true);
    }
}
