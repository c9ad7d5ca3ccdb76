package audio;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

import pl.norletec.mobile.RecorderService;

/**
 * Follows the system silencing the service's recording (for example during a call). Kind 0 is the
 * only kind.
 */
public final class AudioRecordingCallback extends AudioManager.AudioRecordingCallback {
    public final int kind;
    public final RecorderService service;

    public AudioRecordingCallback(int kind, RecorderService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        for (AudioRecordingConfiguration config : configs) {
            // Only the configuration of the service's own AudioRecord counts.
            if (config.getClientAudioSessionId() != service.audioSessionId) continue;
            boolean silenced = config.isClientSilenced();
            if (silenced != service.silenced) {
                service.silenced = silenced;
                service.updateNotification();
                service.publishState();
            }
            return;
        }
    }
}
