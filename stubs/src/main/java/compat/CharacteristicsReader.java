// Stands in for CameraX's CameraCharacteristicsCompat implementation interface (camera2 interop).
package compat;

import android.hardware.camera2.CameraCharacteristics;

public interface CharacteristicsReader {
    /** The camera's value for the key, or null when the camera has none. */
    Object read(CameraCharacteristics.Key<?> key);
}
