// Stands in for CameraX's OutputSizesCorrector: the camera whose stream configuration it serves.
package characteristics;

import cameras.CameraInfo;

public final class CharacteristicsSource {
    public final CameraInfo characteristics;

    public CharacteristicsSource(CameraInfo characteristics) {
        this.characteristics = characteristics;
    }
}
