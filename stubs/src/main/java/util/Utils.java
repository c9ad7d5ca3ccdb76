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
    public static FutureResult getFuture(j1.j_2 resolver) {
        j1.i_2 completer = new j1.i_2();
        try {
            resolver.d(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer.future;
    }
}
