// Stand-in for the WebView APK's support-library provider factory.
package webkit;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * Returns whatever it was built with; a real WebView reports its own features.
 */
public final class WebViewProvider implements WebViewProviderFactoryBoundaryInterface {

    public final String[] features;
    public final InvocationHandler statics;
    public final InvocationHandler converter;

    public WebViewProvider(String[] features, InvocationHandler statics, InvocationHandler converter) {
        this.features = features;
        this.statics = statics;
        this.converter = converter;
    }

    @Override
    public String[] getSupportedFeatures() {
        return features;
    }

    @Override
    public InvocationHandler getStatics() {
        return statics;
    }

    @Override
    public InvocationHandler getWebkitToCompatConverter() {
        return converter;
    }
}
