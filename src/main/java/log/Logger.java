/*
 * Sends warnings and errors to the Android log, all under one fixed tag.
 */
package log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "NorleTec";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
