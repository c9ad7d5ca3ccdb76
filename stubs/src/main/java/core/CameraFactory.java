// Stand-in for CameraX's CameraFactory; f() shuts it down.
package core;

public class CameraFactory {
    public boolean shutDown;

    public void f() {
        shutDown = true;
    }
}
