/*
 * Robolectric tests of the pigeon proxy plumbing through MessageRouter. For every kind that
 * indexes CHANNELS, a Callback records how a reply is turned into Unit on success or a Failure
 * holding an a_2 error. Other tests check that new-instance messages store their objects in a
 * shared InstanceManager under the given identifiers and refuse an identifier already in use.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.webkit.WebStorage;

import core.Failure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PigeonTest {

    /**
     * The channel name for each router kind, used to build the expected channel-error message.
     */
    static final String[] CHANNELS = {"SslErrorHandler", "View", "WebResourceError", "WebResourceRequest",
            "WebResourceResponse", "WebSettings", "WebStorage", "X509Certificate", "WebView", "WebViewClient",
            "X509Certificate", "WebViewPoint", "X509Certificate"};

    /**
     * Keeps the value of the last result handed to d, so each test reads the outcome from value.
     */
    static final class Callback implements i4.v_2, e_2 {
        Object value;

        @Override
        public void d(p4.g_2 result) {
            value = result.value;
        }
    }

    /**
     * A success result makes the Failure cast throw ClassCastException, failing the calling test.
     */
    static a_2 error(int kind, Object reply) {
        Callback callback = new Callback();
        new MessageRouter(kind, callback).C(reply);
        return (a_2) ((Failure) callback.value).exception;
    }

    @Test
    public void shortReplyIsSuccess() {
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            Callback callback = new Callback();
            // Even kinds get an empty list and odd kinds a one-element list; both are expected to
            // count as success.
            new MessageRouter(kind, callback).C(kind % 2 == 0 ? new ArrayList<>() : Arrays.asList("ok"));
            assertSame(kotlin.Unit.INSTANCE, callback.value);
        }
    }

    @Test
    public void longReplyIsErrorAndNonListIsChannelError() {
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            a_2 e = error(kind, Arrays.asList("code", "message", "details"));
            assertEquals(Arrays.asList("code", "message", "details"), Arrays.asList(e.code, e.message, e.details));
            // A reply that is not a list gives channel-error naming that kind's pigeon_newInstance
            // channel.
            e = error(kind, "not a list");
            assertEquals("channel-error", e.code);
            assertEquals("Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android."
                    + CHANNELS[kind] + ".pigeon_newInstance'.", e.message);
        }
    }

    @Test
    public void createsInstancesAndRefusesUsedIdentifier() {
        pigeon.InstanceManager instances = new pigeon.InstanceManager();
        g_2 api = new g_2(new ProxyRegistrar(instances));
        List<Object> replies = new ArrayList<>();
        new MessageRouter(7, api).onMessage(Arrays.asList(1L), replies::add);
        new MessageRouter(0, api).onMessage(Arrays.asList(2L), replies::add);
        assertTrue(instances.instances.get(1L) instanceof WebStorage);
        assertSame(api, ((u0_2) instances.instances.get(2L)).api);

        // Identifier 1 already holds a WebStorage, so this third message must be refused and leave
        // it in place.
        new MessageRouter(0, api).onMessage(Arrays.asList(1L), replies::add);
        // A successful creation replies a one-element list holding null.
        assertEquals(Collections.singletonList(null), replies.get(0));
        assertEquals(Collections.singletonList(null), replies.get(1));
        List<?> refused = (List<?>) replies.get(2);
        // A refusal replies a list with the exception's simple class name first and the cause and
        // stack text third.
        assertEquals("IllegalArgumentException", refused.get(0));
        assertTrue(((String) refused.get(2)).startsWith("Cause: null, Stacktrace: "));
        assertTrue(instances.instances.get(1L) instanceof WebStorage);
    }
}
