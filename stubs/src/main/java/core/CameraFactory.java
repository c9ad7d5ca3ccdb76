// Stand-in for CameraX's CameraFactory; shutdown() shuts it down.
package core;

public class CameraFactory {
    public boolean shutDown;

    public void shutdown() {
        shutDown = true;
    }
}
