// Stands in for CameraX's SizeUtil: the pixel area of a size.
package geometry;

import android.util.Size;

public final class SizeArea {

    private SizeArea() {
    }

    public static int area(Size size) {
        return size.getWidth() * size.getHeight();
    }
}
