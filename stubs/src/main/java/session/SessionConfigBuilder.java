// Stand-in for CameraX's SessionConfig.Builder.
package session;

public class SessionConfigBuilder {
    public final CaptureConfigBuilder captureConfig = new CaptureConfigBuilder();
}
