package bridge;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import pl.norletec.mobile.RecorderService;

/** API 29 and later: the foreground service declares that it uses the microphone. */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(RecorderService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
