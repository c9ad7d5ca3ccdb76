// Stands in for CameraX's StreamConfigurationMapCompat: a camera2 stream configuration map wrapper.
package streams;

import android.hardware.camera2.params.StreamConfigurationMap;

import characteristics.CharacteristicsSource;

import holder.ConfigWrapper;

public final class StreamConfig {
    public final ConfigWrapper config;
    public final CharacteristicsSource source;

    public StreamConfig(StreamConfigurationMap map, CharacteristicsSource source) {
        this.config = new ConfigWrapper(map);
        this.source = source;
    }
}
