package dispatch;

import android.app.Service;

import common.RecorderListener;

import java.util.Map;

import pl.norletec.mobile.RecorderService;

/** The end of a session, run on the main thread. Kind 20 is the only kind. */
public final class StateTask implements Runnable {
    public final int kind;
    public final RecorderService service;
    public final String reason;

    public StateTask(int kind, RecorderService service, String reason) {
        this.kind = kind;
        this.service = service;
        this.reason = reason;
    }

    @Override
    public final void run() {
        Map state = service.buildStateMap();
        state.put("stopReason", reason);
        RecorderListener callback = RecorderService.listener;
        if (callback != null) callback.onStateChanged(state);
        // The callback is only registered once an AudioRecord was created on API 29 and later.
        if (service.audioCallback != null) {
            service.audioManager.unregisterAudioRecordingCallback(service.audioCallback);
            service.audioCallback = null;
        }
        service.wakeLock.release();
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        RecorderService.instance = null;
        service.stopSelf();
    }
}
