package compat;

import android.app.Notification;

/** API 31 and later: the notification is shown at once instead of after the usual delay. */
public final class ForegroundPolicy {
    private ForegroundPolicy() {
    }

    public static void applyBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
