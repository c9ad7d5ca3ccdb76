// Stand-in for CameraX's SessionConfig.Builder.
package f0;

import session.CaptureConfigBuilder;

public class j2_2 {
    public final CaptureConfigBuilder b = new CaptureConfigBuilder();
}
