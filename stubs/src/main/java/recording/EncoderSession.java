// Stand-in for CameraX's VideoEncoderSession.
package recording;

public class EncoderSession {
    public boolean terminated;

    public void terminateNow() {
        terminated = true;
    }
}
