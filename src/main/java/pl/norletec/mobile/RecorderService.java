/*
 * Runs microphone recording as a foreground service that writes audio as numbered parts into an
 * output directory. onStartCommand turns intents into a start, when idle, or into pause, resume
 * and stop commands offered to a queue; start reads settings from extras, goes foreground, takes a
 * wake lock, writes native_state.json and launches a RecordingLoop thread. The volatile fields are
 * shared across threads, and state reaches Dart through the static listener as a map and reaches
 * disk as native_state.json and per-part JSON descriptors.
 */
package pl.norletec.mobile;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import common.RecorderListener;

import dispatch.StateTask;

import bridge.ForegroundCompat;
import app.bridge.PartIndexer;

import org.json.JSONException;
import org.json.JSONObject;

import files.FileUtils;

import core.Pair;

import collections.Maps;

import compat.ForegroundPolicy;

import util.Equality;

import log.Logger;

import parts.PartTask;

import app.audio.AacEncoder;
import audio.AudioRecordingCallback;
import audio.PauseCommand;
import app.audio.RecordingLoop;
import app.audio.ResumeCommand;
import app.audio.StopCommand;

/**
 * Usługa pierwszoplanowa trzymająca mikrofon i tworząca kolejne części nagrania.
 * Powiadomienie pokazuje stoper (Chronometer).
 */
public final class RecorderService extends Service {

    /**
     * Read once into a local in publishState, so clearing it from another thread between the null
     * check and the call cannot cause a null dereference.
     */
    public static RecorderListener listener;
    public static volatile RecorderService instance;

    /**
     * Only offered to by onStartCommand and onDestroy and cleared by start, so commands left over
     * from an earlier session are dropped.
     */
    public final LinkedBlockingQueue<Object> commands = new LinkedBlockingQueue<>();
    /**
     * Not final because start replaces it once it is shut down, so finishPart can still submit
     * part tasks.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile String recordingId = "";
    public volatile File outputDir;
    public volatile String state = "idle";
    /**
     * Elapsed-realtime base for all elapsed times; start moves it back by startOffsetMs, so an
     * offset of 60000 makes the elapsed time begin at one minute.
     */
    public volatile long startElapsedMs;
    public volatile long completedAudioMs;
    /**
     * Added to completedAudioMs for the reported audioMs; startNewPart and finishPart both reset
     * it to zero.
     */
    public volatile long partAudioMs;
    public volatile int partIndex;
    public volatile double levelDb = -90.0;
    public volatile boolean silenced;
    public volatile long silencedMs;
    public volatile int audioSessionId;

    public PowerManager.WakeLock wakeLock;
    public AudioManager audioManager;
    public AudioRecordingCallback audioCallback;

    public String title = "Wykład";
    public int sampleRate = 24000;
    public int bitrate = 32000;
    /**
     * Defaults of 1,800,000 ms per part and 10,800,000 ms in total, both replaceable by start
     * extras.
     */
    public long partMaxMs = 30 * 60 * 1000L;
    public long maxTotalMs = 180 * 60 * 1000L;

    @Override public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent or missing action becomes the empty string, which matches no case, so
        // nothing happens.
        if (action == null) action = "";
        switch (action) {
            case ACTION_START:
                // Once stopped the state is not idle, so a later START on the same instance only
                // republishes the state.
                if (Equality.same(state, "idle")) start(intent);
                else publishState();
                break;
            case ACTION_PAUSE:
                commands.offer(PauseCommand.INSTANCE);
                break;
            case ACTION_RESUME:
                commands.offer(ResumeCommand.INSTANCE);
                break;
            case ACTION_STOP:
                String reason = intent.getStringExtra("reason");
                commands.offer(new StopCommand(reason != null ? reason : "user"));
                break;
        }
        return START_NOT_STICKY;
    }

    private void start(Intent intent) {
        String id = intent.getStringExtra("recordingId");
        // Without an id or a directory the service stops itself before going foreground; the id is
        // already stored when only the directory is missing.
        if (id == null) { stopSelf(); return; }
        recordingId = id;
        String dir = intent.getStringExtra("dir");
        if (dir == null) { stopSelf(); return; }
        File outDir = new File(dir);
        outDir.mkdirs();
        outputDir = outDir;
        String t = intent.getStringExtra("title");
        title = t != null ? t : "Wykład";
        // Absent extras keep the current values, except the first part index and prior audio time,
        // which fall back to zero.
        sampleRate = intent.getIntExtra("sampleRate", sampleRate);
        bitrate = intent.getIntExtra("bitrate", bitrate);
        partMaxMs = intent.getLongExtra("partMaxMs", partMaxMs);
        maxTotalMs = intent.getLongExtra("maxTotalMs", maxTotalMs);
        partIndex = intent.getIntExtra("firstPartIndex", 0);
        completedAudioMs = intent.getLongExtra("priorAudioMs", 0);
        partAudioMs = 0;
        silencedMs = 0;
        silenced = false;
        commands.clear();
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        long offsetMs = intent.getLongExtra("startOffsetMs", 0);
        startElapsedMs = SystemClock.elapsedRealtime() - offsetMs;
        // Set before buildNotification so the notification shows the running chronometer rather
        // than the paused text.
        state = "recording";
        Notification notification = buildNotification();
        // From Android Q onward going foreground goes through ForegroundCompat; older releases use
        // the plain startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ForegroundCompat.startForeground(this, notification);
        else startForeground(NOTIFICATION_ID, notification);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "norletec:recording");
        // Not reference counted, so one release frees it however often it was acquired; the
        // timeout lets it expire by itself, after 190 minutes with the defaults.
        lock.setReferenceCounted(false);
        lock.acquire(maxTotalMs + 10 * 60 * 1000L);
        wakeLock = lock;
        instance = this;
        // Runs after outputDir is set, since writeNativeState does nothing while the directory is
        // null; no stop reason is written.
        writeNativeState(null);
        new Thread(new RecordingLoop(this, 0), "norletec-recorder").start();
        publishState();
    }

    public final AudioRecord createAudioRecord() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Brak zgody na mikrofon");
        }
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least one second of 16-bit mono audio: at 24000 Hz that is 48000 bytes, unless four
        // times the minimum buffer is larger.
        int bufferSize = Math.max(minBuffer * 4, sampleRate * 2);
        AudioRecord record;
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that fails to initialize is released and null is returned instead of
        // throwing, whereas a missing permission throws SecurityException.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            Logger.warn("Mikrofon jest zajęty przez inną aplikację");
            return null;
        }
        record.startRecording();
        audioSessionId = record.getAudioSessionId();
        // The recording callback is registered at most once per service, on the main handler, and
        // only from Android Q onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && audioCallback == null) {
            AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager = mgr;
            AudioRecordingCallback callback = new AudioRecordingCallback(0, this);
            mgr.registerAudioRecordingCallback(callback, mainHandler);
            audioCallback = callback;
        }
        return record;
    }

    public final void finishPart(AacEncoder encoder) {
        // The index is captured before the increment, so the PartTask gets the part just finished
        // while partIndex already names the next one; encoder.finish returns the audio time added
        // to completedAudioMs.
        int index = partIndex;
        partIndex++;
        long endedMs = encoder.finish();
        completedAudioMs += endedMs;
        partAudioMs = 0;
        // The single-thread executor runs part tasks one at a time in the order parts finish.
        executor.execute(new PartTask(index, 2, outputDir, this));
    }

    public final void stopWithReason(String reason) {
        state = "stopped";
        // The level is reset so the final published state shows silence; the state file records
        // the stop reason before the StateTask is posted to the main thread.
        levelDb = -90.0;
        writeNativeState(reason);
        mainHandler.post(new StateTask(20, this, reason));
    }

    /**
     * Writes the part's JSON descriptor with status open before creating the encoder, and both
     * files get the same index through PartIndexer.partFileName; partIndex is advanced not here
     * but in finishPart.
     */
    public final AacEncoder startNewPart() throws IOException, JSONException {
        int index = partIndex;
        long offset = SystemClock.elapsedRealtime() - startElapsedMs;
        JSONObject descriptor = new JSONObject()
                .put("index", index)
                .put("start_offset_ms", offset)
                .put("status", "open")
                .put("sample_rate", sampleRate);
        FileUtils.writeText(
                new File(outputDir, PartIndexer.partFileName("json", index)),
                descriptor.toString());
        partAudioMs = 0;
        return new AacEncoder(
                new File(outputDir, PartIndexer.partFileName("aac", index)),
                sampleRate, bitrate);
    }

    public final void publishState() {
        Map data = buildStateMap();
        RecorderListener callback = listener;
        if (callback != null) callback.onStateChanged(data);
    }

    public final void updateNotification() {
        // No notification is posted while idle or stopped, so a late update cannot bring it back
        // after the recording ends.
        if (Equality.same(state, "idle") || Equality.same(state, "stopped")) return;
        Object manager = getSystemService(NOTIFICATION_SERVICE);
        ((NotificationManager) manager).notify(NOTIFICATION_ID, buildNotification());
    }

    public final Notification buildNotification() {
        Object systemService = getSystemService(NOTIFICATION_SERVICE);
        NotificationManager manager = (NotificationManager) systemService;
        // The channel is created only when absent, at low importance.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Nagrywanie wykładu",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Widoczne, dopóki NorleTec nagrywa wykład");
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openApp = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        boolean paused = Equality.same(state, "paused");
        // The single action button toggles: it sends RESUME while paused and PAUSE otherwise, with
        // request code 1 keeping it apart from the content intent's code 0.
        String action = paused ? ACTION_RESUME : ACTION_PAUSE;
        PendingIntent button = PendingIntent.getService(this, 1,
                new Intent(this, RecorderService.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
        String text;
        if (paused) {
            // Paused text shows the elapsed time as h:mm:ss: 3725 seconds gives 1:02:05.
            long elapsedSeconds = (SystemClock.elapsedRealtime() - startElapsedMs) / 1000;
            text = "Wstrzymane · " + String.format(Locale.ROOT, "%d:%02d:%02d",
                    elapsedSeconds / 3600, (elapsedSeconds / 60) % 60, elapsedSeconds % 60);
        } else if (silenced) {
            text = "Mikrofon wyciszony przez system (np. rozmowa). Nagranie trwa.";
        } else {
            text = "Nagrywam. Możesz wygasić ekran.";
        }
        Notification.Action pauseAction = new Notification.Action.Builder(null,
                paused ? "Wznów" : "Pauza", button).build();
        builder.setSmallIcon(R.drawable.ic_stat_recording)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openApp)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(pauseAction);
        if (!paused && Equality.same(state, "recording")) {
            // Converts the elapsed-realtime start into wall-clock time for the chronometer: now
            // minus the elapsed time, so a recording running for 90 s shows 1:30.
            long when = System.currentTimeMillis()
                    - (SystemClock.elapsedRealtime() - startElapsedMs);
            builder.setUsesChronometer(true).setWhen(when).setShowWhen(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ForegroundPolicy.applyBehavior(builder);
        return builder.build();
    }

    public final Map buildStateMap() {
        long elapsedMs = Equality.same(state, "idle") ? 0
                : SystemClock.elapsedRealtime() - startElapsedMs;
        return Maps.mapOf(new Pair[]{
                new Pair("type", "state"),
                new Pair("recordingId", recordingId),
                new Pair("status", state),
                new Pair("elapsedMs", elapsedMs),
                new Pair("audioMs", completedAudioMs + partAudioMs),
                new Pair("levelDb", levelDb),
                new Pair("silenced", silenced),
                new Pair("silencedMs", silencedMs),
                new Pair("partIndex", partIndex)});
    }

    public final void writeNativeState(String stopReason) {
        File dir = outputDir;
        // Nothing is written before start has set the directory; write failures are ignored, while
        // a JSONException is rethrown unchecked through sneakyThrow.
        if (dir == null) return;
        JSONObject state;
        try {
            state = new JSONObject()
                    .put("recording_id", recordingId)
                    .put("status", this.state)
                    .put("next_part_index", partIndex)
                    .put("updated_at_ms", System.currentTimeMillis());
            if (stopReason != null) state.put("stop_reason", stopReason);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        try {
            FileUtils.writeText(new File(dir, "native_state.json"),
                    state.toString());
        } catch (Exception ignored) {
        }
    }

    @Override public final void onDestroy() {
        // Only a session still recording or paused is told to stop, with reason destroyed.
        if (Equality.same(state, "recording") || Equality.same(state, "paused")) {
            commands.offer(new StopCommand("destroyed"));
        }
        super.onDestroy();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final String ACTION_START = "pl.norletec.mobile.START";
    public static final String ACTION_PAUSE = "pl.norletec.mobile.PAUSE";
    public static final String ACTION_RESUME = "pl.norletec.mobile.RESUME";
    public static final String ACTION_STOP = "pl.norletec.mobile.STOP";
    /**
     * Used by both startForeground and updateNotification, so each update replaces the foreground
     * notification.
     */
    public static final int NOTIFICATION_ID = 4107;
    private static final String CHANNEL_ID = "recording";
}
