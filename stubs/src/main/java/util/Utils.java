// Stand-in for CameraX's Preconditions.checkState and CallbackToFutureAdapter.getFuture.
package util;

import async.FutureResult;

public final class Utils {
    private Utils() {
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) throw new IllegalStateException(message);
    }

    /** Runs resolver with a new completer and returns the completer's future. */
    public static FutureResult getFuture(futures.CompleterResolver resolver) {
        futures.Completer completer = new futures.Completer();
        try {
            resolver.attachCompleter(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer.future;
    }
}
