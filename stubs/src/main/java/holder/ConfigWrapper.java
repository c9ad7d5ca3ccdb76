// Stands in for CameraX's StreamConfigurationMapCompat implementation: holds the camera2 map.
package holder;

import android.hardware.camera2.params.StreamConfigurationMap;

public final class ConfigWrapper {
    public final StreamConfigurationMap map;

    public ConfigWrapper(StreamConfigurationMap map) {
        this.map = map;
    }
}
