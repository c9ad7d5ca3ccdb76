// Stand-in for CameraX's CallbackToFutureAdapter.Completer.
package j1;

import async.FutureResult;

public final class i_2 {
    public final FutureResult future = new FutureResult();
    /** Completes with null when future is cancelled. */
    public final FutureResult c = new FutureResult();

    public i_2() {
        future.addListener(() -> {
            if (future.isCancelled()) c.set(null);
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
