// Stand-in for CameraX's ImageReaderProxy.
package core;

public class ImageSource {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
