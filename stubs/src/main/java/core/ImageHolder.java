// Stand-in for CameraX's ImageProxy.
package core;

public class ImageHolder {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
