/*
 * Checks two uses of CameraHandler under Robolectric: decoding PNG bytes into a Bitmap, and
 * forwarding WebView calls through proxies built from plain InvocationHandlers. The second test
 * records each settings call as its name and first argument, so the calls that reach the handler,
 * and their order, can be compared.
 */
package app.camera;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import interop.Interop;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webkit.WebViewProvider;

@RunWith(RobolectricTestRunner.class)
public class WebViewAndImageTest {

    @Test
    public void decodesPng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty 7 by 3 ARGB image keeps the encoded PNG small; only its width and height are
        // checked after decoding.
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
        Bitmap bitmap = new CameraHandler(0, null).decodeImage(ByteBuffer.wrap(png.toByteArray()), null);
        assertEquals(7, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    @Test
    public void webViewCallsReachTheProvider() {
        List<String> calls = new ArrayList<>();
        // Each settings call appends its method name and first argument, so
        // setPaymentRequestEnabled(true) is recorded as "setPaymentRequestEnabled true".
        InvocationHandler settings = (proxy, method, args) -> calls.add(method.getName() + " " + args[0]);
        InvocationHandler statics = (proxy, method, args) -> "header";
        // The converter answers every call with the settings handler, so convertSettings returns
        // that handler whatever its argument.
        InvocationHandler converter = (proxy, method, args) -> settings;
        String[] features = {"PAYMENT_REQUEST"};
        CameraHandler factory = new CameraHandler(0, new WebViewProvider(features, statics, converter));

        assertSame(features, factory.getSupportedFeatures());
        assertEquals("header", factory.getStatics().getVariationsHeader());
        InvocationHandler converted = factory.getWebkitToCompatConverter().convertSettings(null);
        // The handler is cast to WebSettingsBoundaryInterface, and the expected list shows both
        // setter calls landing in the recording lambda.
        CameraHandler webSettings = new CameraHandler(0,
                Interop.castTo(WebSettingsBoundaryInterface.class, converted));
        webSettings.setPaymentRequestEnabled(true);
        webSettings.setWebauthnSupport(2);
        assertEquals(List.of("setPaymentRequestEnabled true", "setWebauthnSupport 2"), calls);
    }
}
