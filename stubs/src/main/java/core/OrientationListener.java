// Stand-in for the orientation listener of CameraX's rotation tracker.
package core;

public class OrientationListener {
    public boolean disabled;

    public void disable() {
        disabled = true;
    }
}
