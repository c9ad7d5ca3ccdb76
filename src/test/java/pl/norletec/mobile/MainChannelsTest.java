/*
 * Sends Dart method calls into MainActivity's dispatcher on the recorder and connectivity
 * channels, and checks the decoded reply envelopes against Robolectric shadows for display,
 * storage, power, activities and networks. The call helper reads the reply as soon as sendFromDart
 * returns; a one-element list is a success, and null means not implemented. getTransports is also
 * tested directly, and a CameraHandler built on the dispatcher is checked as a messenger in both
 * directions.
 */
package pl.norletec.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Surface;
import app.camera.CameraHandler;
import calls.MethodInvocation;
import java.nio.ByteBuffer;
import java.util.*;
import messaging.JsonMethodCodec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Dart's device, system and connectivity calls; the app's binary messenger. */
@RunWith(RobolectricTestRunner.class)
public class MainChannelsTest {
    static final String R = "pl.norletec.mobile/recorder";
    MainActivity act;

    @Before public void setUp() {
        // Set before the activity is built; tearDown clears it so later test classes do not
        // inherit it.
        System.setProperty("robolectric.createActivityContexts", "true");
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After public void tearDown() { System.clearProperty("robolectric.createActivityContexts"); }

    /** A Dart call's reply envelope; null: not implemented. */
    List call(String channel, String method, Object args) {
        // Starts as an empty list, so a reply that never arrives differs from null, the
        // not-implemented case.
        List[] reply = {List.of()};
        act.dispatcher.sendFromDart(channel, JsonMethodCodec.encodeMethodCall(new MethodInvocation(method, args)),
                r -> reply[0] = r == null ? null : JsonMethodCodec.decodeEnvelope(r));
        return reply[0];
    }

    @Test public void deviceAndSystem() {
        assertEquals(35, ((Map) call(R, "device", null).get(0)).get("sdk"));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(List.of(270), call(R, "displayRotation", null));
        ShadowStatFs.registerStats("/data", 10, 5, 3);
        // Free bytes are available blocks times the block size, here 3 * 4096, for a path under
        // /data.
        assertEquals(List.of(3 * 4096), call(R, "freeBytes", Map.of("dir", "/data/rec")));
        // Reported as true until the app is marked as ignoring battery optimizations.
        assertEquals(List.of(true), call(R, "batteryOptimized", null));
        shadowOf(act.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(act.getPackageName(), true);
        assertEquals(List.of(false), call(R, "batteryOptimized", null));
        assertEquals(Collections.singletonList(null), call(R, "moveToBack", null));
        assertTrue(shadowOf(act).isTaskMovedToBack());
        // An unknown method replies null.
        assertNull(call(R, "fly", null));
    }

    @Test public void settingsScreensAndFallbacks() {
        call(R, "openBatterySettings", null);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        // From here on, an activity starts only if it resolves, so the fallbacks below depend on
        // the registered resolve infos.
        shadowOf(act.getApplication()).checkActivities(true);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:pl.norletec.mobile"));
        for (Intent i : new Intent[]{details, new Intent(Settings.ACTION_SETTINGS)}) {
            shadowOf(act.getPackageManager()).addResolveInfoForIntent(i, ShadowResolveInfo.newResolveInfo("S", "settings", "S"));
        }
        // With the details screen resolvable, battery settings open the app's own details page.
        assertEquals(Collections.singletonList(null), call(R, "openBatterySettings", null));
        assertEquals("package:pl.norletec.mobile", shadowOf(act).getNextStartedActivity().getDataString());
        // Storage settings fall back to the general settings screen.
        assertEquals(Collections.singletonList(null), call(R, "openStorageSettings", null));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test public void connectivityCheck() {
        String c = "dev.fluttercommunity.plus/connectivity";
        // With no active network, check replies ["none"], and wifiName is not implemented.
        assertEquals(List.of(List.of("none")), call(c, "check", null));
        assertNull(call(c, "wifiName", null));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without NET_CAPABILITY_INTERNET, these transports still give ["none"].
        for (int t : new int[]{0, 4, 5}) shadowOf(caps).addTransportType(t);
        assertEquals(List.of("none"), CameraHandler.getTransports(caps));
        assertEquals(List.of("none"), CameraHandler.getTransports(null));
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The expected names follow the method's own order, not the order in which the transports
        // were added.
        assertEquals(List.of("wifi", "vpn", "mobile"), CameraHandler.getTransports(caps));
        caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(8);
        // Transport 8 alone is reported as "other".
        assertEquals(List.of("other"), CameraHandler.getTransports(caps));
    }

    @Test public void messengerDelegates() {
        CameraHandler messenger = new CameraHandler(0, act.dispatcher);
        List<String> seen = new ArrayList<>();
        ByteBuffer a = ByteBuffer.allocate(1), b = ByteBuffer.allocate(1);
        // The Dart side of channel c always answers with b, so an identity check shows that the
        // reply is passed through unchanged.
        act.dispatcher.setDartMessageHandler("c", (m, r) -> { seen.add("dart"); r.reply(b); });
        messenger.send("c", a);
        messenger.send("c", a, r -> seen.add("reply " + (r == b)));
        messenger.setMessageHandler("p", (m, r) -> seen.add("platform " + (m == a)));
        // A Dart message on p reaches the platform handler with the same buffer a.
        act.dispatcher.sendFromDart("p", a, null);
        messenger.setMessageHandler("p", null);
        // After the handler is removed, the Dart sender's callback gets a null reply.
        act.dispatcher.sendFromDart("p", a, r -> seen.add("empty " + r));
        assertEquals(List.of("dart", "dart", "reply true", "platform true", "empty null"), seen);
    }
}
