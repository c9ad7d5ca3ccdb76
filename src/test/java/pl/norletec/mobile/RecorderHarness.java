/*
 * Sets up a Robolectric stage for testing the recorder: each test gets a started MainActivity with
 * microphone permission, a temporary recording folder with ample free space, a fake AAC encoder
 * and a fake microphone, while every message the app sends to Dart on the recorder channel is
 * decoded into events. Tests speak as Dart through call and start, which hand any service intents
 * sent to one ServiceController, feed audio with give or record, and read results back from the
 * folder's JSON files, from events and from the notification. The microphone's read runs on the
 * recording thread and shares budget and emptyReads with the test thread under the harness's
 * monitor. After each test a running session is stopped and awaited, so no session leaks into the
 * next.
 */
package pl.norletec.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import calls.MethodInvocation;
import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import messaging.JsonMethodCodec;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

/** Dart's side, the system's service part, and the device's microphone and AAC codec. */
@RunWith(RobolectricTestRunner.class)
public abstract class RecorderHarness {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<MainActivity> activity;
    MainActivity act;
    ServiceController<RecorderService> service;
    /**
     * Matches a reply whose only element is a null result, as start gives and as state and
     * offsetMs give without a session.
     */
    static final List NULL = Collections.singletonList(null);
    final List<Map> events = new ArrayList<>();
    File dir;
    /**
     * budget is the bytes the fake microphone may still hand out, and emptyReads counts reads that
     * found it at zero; both are guarded by this harness's monitor.
     */
    long budget, emptyReads;

    @Before public void setUpRecorder() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        act = activity.get();
        shadowOf(act.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        dir = tmp.newFolder("rec");
        // Plenty of free blocks, so the storage stop does not fire;
        // everyEndOfSessionStopsTheService lowers them.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, new ExampleHost.Aac()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n;
                synchronized (RecorderHarness.this) {
                    // Hands out at most what budget holds, e.g. record(300) allows 9600 bytes in
                    // total however the loop sizes its reads.
                    n = (int) Math.min(size, budget);
                    budget -= n;
                    if (n == 0) emptyReads++;
                }
                // Parks for 1 ms outside the lock when empty, so the loop does not spin and the
                // test thread can take the monitor.
                if (n == 0) LockSupport.parkNanos(1000000);
                // A constant non-zero signal, so the level reported to Dart sits well above
                // silence.
                Arrays.fill(data, offset, offset + n, (byte) 20);
                return n;
            }
        });
        act.dispatcher.setDartMessageHandler("pl.norletec.mobile/recorder",
                (m, r) -> events.add((Map) JsonMethodCodec.decodeMethodCall(m).arguments));
    }

    @After public void stopSession() throws Exception {
        RecorderService s = RecorderService.instance;
        // Stops a session a test left running with reason "user", then waits until the service
        // clears instance.
        if (s != null) s.commands.offer(new app.audio.StopCommand("user"));
        await(() -> RecorderService.instance == null);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls every 2 ms for up to 5 s, running the main looper's due tasks each round so
        // replies and notifications posted there arrive.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Moves the main looper's fake clock forward, running tasks that fall due; await alone never
     * advances it.
     */
    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Calls the recorder channel as Dart does; the system delivers the intents sent. */
    List call(String method, Object... args) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // args are key, value pairs in turn.
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        List[] reply = new List[1];
        act.dispatcher.sendFromDart("pl.norletec.mobile/recorder", JsonMethodCodec.encodeMethodCall(
                new MethodInvocation(method, map)), r -> reply[0] = JsonMethodCodec.decodeEnvelope(r));
        await(() -> reply[0] != null);
        // The service only runs once its start intents are handed over, so each one the handler
        // sent is delivered in order before returning.
        for (Intent i; (i = shadowOf(act.getApplication()).getNextStartedService()) != null; ) deliver(i);
        return reply[0];
    }

    void deliver(Intent i) {
        // The first intent creates the service; later ones go to the same controller until ended
        // resets it to null.
        if (service == null) service = Robolectric.buildService(RecorderService.class, i).create().startCommand(0, 1);
        else service.withIntent(i).startCommand(0, 1);
    }

    List start(Object... extra) throws Exception {
        // An optional extra key and value replaces the bitrate pair, e.g. start("maxTotalMs",
        // 1000) records with no bitrate given.
        return call("start", "recordingId", "r1", "dir", dir.getPath(), "title", "Analiza", "sampleRate", 16000,
                "partMaxMs", 2000, extra.length > 0 ? extra[0] : "bitrate", extra.length > 0 ? extra[1] : 32000);
    }

    /**
     * At 32 bytes per ms of 16-bit 16 kHz audio, 300 ms gives 9600 bytes; the returned count marks
     * where this gift began.
     */
    synchronized long give(long ms) { budget = ms * 32; return emptyReads; }

    /**
     * True once every byte is gone and a later read found none, so the loop has come back after
     * taking all of it.
     */
    synchronized boolean taken(long mark) { return budget == 0 && emptyReads > mark; }

    /** The microphone gives ms of 16 kHz audio; waits until the loop took it. */
    void record(long ms) throws Exception {
        long mark = give(ms);
        await(() -> taken(mark));
    }

    Object field(String name, String key) {
        // Gives null while the file is missing or unreadable, so awaits can poll before the
        // service writes it.
        try { return new JSONObject(files.FileUtils.readText(new File(dir, name))).opt(key); } catch (Exception e) { return null; }
    }

    Map last() { return events.get(events.size() - 1); }

    String notice() {
        return shadowOf(act.getSystemService(NotificationManager.class)).getNotification(4107).extras.getString("android.text");
    }
}
