// Stands in for CameraX's CameraCharacteristicsCompat: camera2 characteristics of one camera.
package cameras;

import android.hardware.camera2.CameraCharacteristics;

import compat.CharacteristicsReader;

public final class CameraInfo implements CharacteristicsReader {
    public final CameraCharacteristics characteristics;

    public CameraInfo(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public Object read(CameraCharacteristics.Key<?> key) {
        // Reads the key directly each time, whereas CameraX's compat class caches most keys.
        return characteristics.get(key);
    }
}
