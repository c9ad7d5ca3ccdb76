// Stand-in for CameraX's LensFacingCameraFilter.
package cameras;

public class LensFacingFilter {
    public final int lensFacing;

    public LensFacingFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
