/*
 * Drives MainActivity and RecorderService under Robolectric from a line-based script, printing
 * each command and every message or reply as text. Robolectric shadows supply an AAC encoder and a
 * microphone. The microphone only hands out bytes that wait commands add to a shared budget,
 * guarded by lock. After each command, settle runs the main looper and delivers started services
 * until the recorder has used its budget and read empty twice, or until ten seconds pass. main
 * runs the single test through JUnitCore, passing the script and an optional WAV as system
 * properties.
 */
package pl.norletec.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.media.*;
import android.media.audiofx.AudioEffect;
import android.net.*;
import android.os.Looper;
import android.view.Surface;
import calls.MethodInvocation;
import java.nio.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import messaging.JsonMethodCodec;
import org.json.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

/** The host's part: MainActivity under Robolectric, the Dart side and the phone played from a script. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Script transport names, mapped to the integer transport types passed to addTransportType.
     */
    static final Map<String, Integer> TRANSPORTS = Map.of("mobile", 0, "wifi", 1, "bluetooth", 2, "ethernet", 3, "vpn", 4, "other", 8);

    /** Arguments: script [mono 16-bit PCM WAV]. */
    public static void main(String[] args) {
        // The script path is required; with no arguments, args[0] throws before anything runs.
        System.setProperty("example.script", args[0]);
        if (args.length > 1) System.setProperty("example.wav", args[1]);
        Result result = new JUnitCore().run(ExampleHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed; failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Object lock = new Object();
    byte[] pcm = new byte[0];
    /**
     * played is the read position in pcm, budget is the number of bytes the microphone may still
     * hand out, and emptyReads counts reads that found no budget.
     */
    long played, budget, emptyReads;
    boolean silenced;
    /**
     * The thread last seen reading the microphone; quiet checks whether it is parked while
     * recording is paused.
     */
    Thread loop;
    ServiceController<RecorderService> service;
    /**
     * Grows by one for each delivered service start.
     */
    int startId;

    /** The phone's AAC encoder: a 64-byte frame folded from each 1024 samples in; the rest waits. */
    static class Aac implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Holds input not yet folded: less than one 2048-byte block, plus the incoming chunk.
         */
        final byte[] pending = new byte[4096];
        int have;

        @Override public synchronized void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) { have = 0; }

        @Override public synchronized void process(ByteBuffer in, ByteBuffer out) {
            int n = in.remaining();
            in.get(pending, have, n);
            // A frame needs 2048 bytes, that is 1024 16-bit samples; smaller amounts just
            // accumulate.
            if ((have += n) < 2048) return;
            byte[] frame = new byte[64];
            // Each 32 input bytes are XORed into one output byte, so 2048 / 32 gives the 64-byte
            // frame.
            for (int i = 0; i < 2048; i++) frame[i / 32] ^= pending[i];
            out.put(frame);
            // Bytes beyond the frame move to the front; for example, 2500 held leaves 452.
            System.arraycopy(pending, 2048, pending, 0, have -= 2048);
        }
    }

    /** The microphone: what the clock has let through (the WAV, or silence), else an empty read. */
    final ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
        @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            synchronized (lock) {
                loop = Thread.currentThread();
                // A read takes at most the remaining budget; at budget 0 it counts an empty read
                // and parks for 1 ms before returning 0.
                int n = (int) Math.min(size, budget);
                budget -= n;
                // Past the end of the WAV, or while silenced, zeros are written, but played still
                // advances.
                for (int i = 0; i < n; i++, played++) data[offset + i] = silenced || played >= pcm.length ? 0 : pcm[(int) played];
                if (n > 0) return n;
                emptyReads++;
            }
            LockSupport.parkNanos(1000000);
            return 0;
        }
    };

    @Test public void run() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        String wav = System.getProperty("example.wav");
        if (wav != null) pcm = Files.readAllBytes(Paths.get(wav));
        // Reading starts after the "data" tag and its 4-byte length; with no WAV, indexOf gives
        // -1, so played is 7, already past the empty pcm, and only zeros are read.
        played = new String(pcm, "ISO-8859-1").indexOf("data") + 8;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Reports very large free space until a disk command registers a smaller count.
        ShadowStatFs.registerStats("", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // Registers Aac for the AAC MIME type with 2048-byte input and output buffers.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, new Aac()));
        ShadowAudioRecord.setSource(mic);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so that a network command can restore this network after "none".
        NetworkInfo network = cm.getActiveNetworkInfo();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the app makes to Dart on the recorder channel are printed and answered with a null
        // success.
        activity.dispatcher.setDartMessageHandler("pl.norletec.mobile/recorder", (message, reply) -> {
            MethodInvocation call = JsonMethodCodec.decodeMethodCall(message);
            System.out.println("to dart: " + call.method + " " + JSONObject.wrap(call.arguments));
            reply.reply(JsonMethodCodec.encodeSuccessEnvelope(null));
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.script")))) {
            // A line splits into at most four words, so the fourth, the JSON arguments, may
            // contain spaces.
            String[] w = line.trim().split(" ", 4);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            RecorderService s = RecorderService.instance;
            switch (w[0]) {
                case "call":
                    boolean[] replied = new boolean[1];
                    Object args = w.length > 3 ? new JSONTokener(w[3]).nextValue() : null;
                    activity.dispatcher.sendFromDart(w[1], JsonMethodCodec.encodeMethodCall(new MethodInvocation(w[2], args)), reply -> {
                        List e = reply == null ? null : JsonMethodCodec.decodeEnvelope(reply);
                        System.out.println(e == null ? "not implemented" : e.size() == 1 ? "reply " + JSONObject.wrap(e.get(0))
                                : "error " + e.get(0) + ", " + e.get(1) + ", " + JSONObject.wrap(e.get(2)));
                        replied[0] = true;
                    });
                    long end = System.currentTimeMillis() + 10000;
                    // Settles at least once, then repeats until the reply arrives or ten seconds
                    // pass.
                    do settle(); while (!replied[0] && System.currentTimeMillis() < end);
                    if (!replied[0]) System.out.println("no reply");
                    break;
                case "wait":
                    // Time advances in steps of at most 100 ms; for example, wait 250 runs steps
                    // of 100, 100 and 50.
                    for (long left = Long.parseLong(w[1]), ms; left > 0; left -= ms) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms = Math.min(100, left)));
                        s = RecorderService.instance;
                        // Each step grants ms * sampleRate / 1000 two-byte samples; 100 ms at
                        // 16000 Hz is 3200 bytes.
                        if (s != null && "recording".equals(s.state)) synchronized (lock) { budget += ms * s.sampleRate / 1000 * 2; }
                        settle();
                    }
                    break;
                case "notification":
                    Notification n = notification();
                    System.out.println(n == null ? "no notification" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                            + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | [" + n.actions[0].title + "]");
                    break;
                case "tap":
                    notification().actions[0].actionIntent.send();
                    settle();
                    break;
                case "silence":
                    synchronized (lock) { silenced = w[1].equals("on"); }
                    AudioFormat f = new AudioFormat.Builder().build();
                    AudioEffect.Descriptor[] none = {};
                    // Publishes a recording configuration for the service's audio session (0 when
                    // there is no service), carrying the client-silenced flag.
                    shadowOf(app.getSystemService(AudioManager.class)).setActiveRecordingConfigurations(List.of(new AudioRecordingConfiguration(
                            0, s == null ? 0 : s.audioSessionId, 1, f, f, 0, app.getPackageName(), 0, silenced, 1, none, none)), true);
                    settle();
                    break;
                case "disk":
                    // Bytes become 4096-byte blocks; for example, 10000000 gives 2441 free blocks.
                    int free = (int) (Long.parseLong(w[1]) / 4096);
                    ShadowStatFs.registerStats("", Integer.MAX_VALUE, free, free);
                    break;
                case "network":
                    // "none" clears the active network and skips setting capabilities.
                    shadowOf(cm).setActiveNetworkInfo(w[1].equals("none") ? null : network);
                    if (w[1].equals("none")) break;
                    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
                    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    // A comma list such as wifi,vpn adds several transports to the same
                    // capabilities.
                    for (String t : w[1].split(",")) shadowOf(caps).addTransportType(TRANSPORTS.get(t));
                    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
                    break;
                default:
                    System.out.println("?");
            }
        }
    }

    Notification notification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Runs the main thread and delivers intents until the recorder has taken what it was given (bounded). */
    void settle() throws Exception {
        // mark starts below zero, so the first pass records the current emptyReads before quiet
        // can succeed.
        long mark = -2;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            // quiet is sampled before idling, so settle returns only after a pass that was already
            // quiet, ran the looper and delivered nothing.
            boolean quiet = quiet(mark);
            shadowOf(Looper.getMainLooper()).idle();
            // Any delivery restarts the wait by taking a new emptyReads mark.
            if (deliver() || mark < 0) synchronized (lock) { mark = emptyReads; }
            else if (quiet) return;
        }
    }

    boolean quiet(long mark) {
        RecorderService s = RecorderService.instance;
        if (s == null) return true;
        // Paused counts as settled once commands are drained and the audio thread is parked in
        // WAITING.
        if ("paused".equals(s.state)) return s.commands.isEmpty() && loop != null && loop.getState() == Thread.State.WAITING;
        // Recording counts as settled when the budget is spent and the microphone has read empty
        // at least twice since the mark.
        synchronized (lock) { return "recording".equals(s.state) && s.commands.isEmpty() && budget == 0 && emptyReads >= mark + 2; }
    }

    /** Started services go to RecorderService as Android would; started activities are printed. */
    boolean deliver() {
        boolean did = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; did = true) {
            // The first start builds and creates the service; later starts reuse the controller
            // with the new intent.
            service = service == null ? Robolectric.buildService(RecorderService.class, i).create() : service.withIntent(i);
            service.startCommand(0, ++startId);
        }
        // A service that stopped itself is destroyed and dropped, so the next start creates a
        // fresh one.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
            did = true;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; did = true) System.out.println("activity " + i);
        return did;
    }
}
