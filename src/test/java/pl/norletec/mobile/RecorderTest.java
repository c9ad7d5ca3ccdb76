/*
 * Drives RecorderService through the harness as Dart would and checks what each path leaves
 * behind: the foreground notification, wake lock and JSON state files, replies to calls with no
 * session, pause and resume by call and by notification button, parts closing at partMaxMs, each
 * stop reason, the error path, the listener cleared when the activity goes, and system silencing
 * of the microphone. ended gathers the checks that every end of a session must pass and readies
 * the harness for another start.
 */
package pl.norletec.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.media.AudioRecordingConfiguration;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.robolectric.shadows.*;

public class RecorderTest extends RecorderHarness {
    /**
     * The notification text while recording runs, checked again after a resume and after silencing
     * ends.
     */
    static final String RECORDING = "Nagrywam. Możesz wygasić ekran.";

    @Test public void startGoesForegroundRecordsAndAnswersQueries() throws Exception {
        assertEquals(NULL, start("startOffsetMs", 5000));
        record(300);
        Notification n = shadowOf(RecorderService.instance).getLastForegroundNotification();
        assertEquals("Analiza", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RECORDING, n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals("Pauza", n.actions[0].title);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("recording", field("native_state.json", "status"));
        assertEquals("open", field("part_000.json", "status"));
        idleFor(1000);
        // The 5000 ms start offset plus the 1000 ms idled; the real time spent in record does not
        // move the looper's clock.
        assertEquals(6000, call("offsetMs").get(0));
        assertEquals("recording", ((Map) call("state").get(0)).get("status"));
        // A second start only republishes the state.
        events.clear();
        // A second start with another id leaves session r1 running and opens no new part.
        start("recordingId", "r2");
        assertEquals("r1", last().get("recordingId"));
        assertFalse(new File(dir, "part_001.json").exists());
    }

    @Test public void withoutSessionCallsAnswerFalseOrNullAndStartWithoutDirEnds() throws Exception {
        // With no session, pause, resume and stop answer false, state and offsetMs answer null,
        // and no service intent is sent.
        for (String m : List.of("pause", "resume", "stop")) assertEquals(List.of(false), call(m));
        assertEquals(NULL, call("state"));
        assertEquals(NULL, call("offsetMs"));
        assertNull(service);
        // A start without dir creates the service, which stops itself without going foreground or
        // setting instance.
        call("start", "recordingId", "r1");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNull(RecorderService.instance);
    }

    @Test public void pauseResumeAndStopReachTheLoop() throws Exception {
        start();
        record(300);
        assertEquals(List.of(true), call("pause"));
        // Pausing closes part_000; the paused text shows 0:00:00 because no clock time has been
        // idled.
        await(() -> "closed".equals(field("part_000.json", "status")) && "Wstrzymane · 0:00:00".equals(notice()));
        Notification.Action button = shadowOf(act.getSystemService(NotificationManager.class)).getNotification(4107).actions[0];
        assertEquals("Wznów", button.title);
        // The notification's button resumes as the call does.
        deliver(shadowOf(button.actionIntent).getSavedIntent());
        // Resuming opens the next part rather than reopening part_000.
        await(() -> "open".equals(field("part_001.json", "status")) && RECORDING.equals(notice()));
        record(100);
        assertEquals(List.of(true), call("stop"));
        ended("user");
    }

    @Test public void partsCloseAtPartMaxMsWithTheirDuration() throws Exception {
        start();
        record(2500);
        // next_part_index reaching 1 means part_000 has closed at the 2000 ms limit.
        await(() -> Integer.valueOf(1).equals(field("native_state.json", "next_part_index")));
        // 2000 ms at 16 kHz is 31 whole frames of 64 ms.
        assertEquals(1984, field("part_000.json", "duration_ms"));
        assertEquals("open", field("part_001.json", "status"));
        call("stop");
        ended("user");
        // 448 ms is 7 frames of 64 ms, recorded into part_001 before the stop.
        assertEquals(448, field("part_001.json", "duration_ms"));
        // Closing part_001 at stop moves the index on to 2.
        assertEquals(2, field("native_state.json", "next_part_index"));
    }

    @Test public void everyEndOfSessionStopsTheService() throws Exception {
        start();
        record(100);
        call("stop");
        ended("user");
        start("maxTotalMs", 1000);
        // give feeds the loop without waiting, so it runs past the 1000 ms limit; ended does the
        // waiting.
        idleFor(1000);
        give(100);
        ended("max_duration");
        // Leaves 10 free blocks, and after 31000 ms idled the session ends with reason storage.
        ShadowStatFs.registerStats(dir, 100, 10, 10);
        start();
        idleFor(31000);
        give(100);
        ended("storage");
        start();
        // Destroying the service ends the session with reason "destroyed".
        service.destroy();
        ended("destroyed");
    }

    @Test public void loopExceptionEndsWithErrorAndMessageToDart() throws Exception {
        // Without microphone permission the loop fails, ending with "error" and an error message
        // sent to Dart.
        shadowOf(act.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
        start();
        ended("error");
        assertTrue(events.contains(Map.of("type", "error", "message", "Brak zgody na mikrofon")));
    }

    @Test public void stateReachesDartUntilActivityIsDestroyed() throws Exception {
        start();
        record(300);
        assertEquals("r1", last().get("recordingId"));
        // The constant non-zero microphone signal yields a level above -20 dB.
        assertTrue(((Number) last().get("levelDb")).doubleValue() > -20);
        activity.destroy();
        assertNull(RecorderService.listener);
    }

    @Test public void silencedMicrophoneShowsInStateAndNotification() throws Exception {
        start();
        record(100);
        // Paused time does not count as silenced.
        call("pause");
        await(() -> "paused".equals(RecorderService.instance.state));
        // Paused for 1000 ms, which silencedMs must leave out.
        idleFor(1000);
        call("resume");
        await(() -> "recording".equals(RecorderService.instance.state));
        RecorderService s = RecorderService.instance;
        silence(s, true);
        assertEquals("Mikrofon wyciszony przez system (np. rozmowa). Nagranie trwa.", notice());
        assertEquals(true, last().get("silenced"));
        idleFor(1500);
        record(100);
        // Only the 1500 ms idled while silenced count; the 1000 ms paused earlier do not.
        assertEquals(1500, s.silencedMs);
        silence(s, false);
        assertEquals(RECORDING, notice());
    }

    void silence(RecorderService s, boolean on) throws Exception {
        // Posts one active recording configuration for the service's audio session, silenced as on
        // says, and notifies the registered callbacks.
        shadowOf(s.audioManager).setActiveRecordingConfigurations(List.of(new AudioRecordingConfiguration(
                0, s.audioSessionId, 1, null, null, 0, "pl.norletec.mobile", 0, on, 1, null, null)), true);
        await(() -> s.silenced == on);
    }

    void ended(String reason) throws Exception {
        // Checks every end of a session shares: state file and Dart both carry the reason, the
        // wake lock is released, the notification removed, the service stopped by itself and its
        // audio callback cleared.
        await(() -> RecorderService.instance == null);
        RecorderService s = service.get();
        assertEquals("stopped", field("native_state.json", "status"));
        assertEquals(reason, field("native_state.json", "stop_reason"));
        assertEquals(reason, last().get("stopReason"));
        assertFalse(s.wakeLock.isHeld());
        assertTrue(shadowOf(s).getNotificationShouldRemoved() && shadowOf(s).isStoppedBySelf());
        assertNull(s.audioCallback);
        // Resetting service makes the next start build a new service.
        service = null;
    }
}
