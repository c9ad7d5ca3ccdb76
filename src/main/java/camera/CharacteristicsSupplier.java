/*
 * Computes, on demand, one of four camera values picked by kind, reading from the owning
 * HighSpeedRanges: whether the constrained high-speed video capability is listed, the largest
 * high-speed size, a stream configuration built from the scaler map, and the list of high-speed
 * video sizes. HighSpeedRanges wraps one supplier per kind in its Lazy fields, and the kinds feed
 * each other: kind 1 reads highSpeedSizes (kind 3), which reads streamConfigMap (kind 2), which
 * reads the characteristics.
 */
package camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import streams.StreamConfig;

import characteristics.CharacteristicsSource;

import collections.ArrayExt;
import collections.Empty;

import cameras.CameraInfo;

import compat.CharacteristicsReader;

import geometry.SizeArea;

import holder.ConfigWrapper;

import log.Logger;

import function.Supplier;

public final class CharacteristicsSupplier implements Supplier {
    public final HighSpeedRanges owner;
    /**
     * Chooses the branch of get: 0, 1 and 2 have their own cases, and any other value, including
     * 3, takes the default branch.
     */
    public final int kind;

    public CharacteristicsSupplier(HighSpeedRanges owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                CameraInfo characteristics = owner.characteristics;
                CameraCharacteristics.Key<int[]> key = CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES;
                key.getClass();
                // A null capabilities array is treated like one without the capability, so the
                // result is false rather than an exception.
                int[] capabilities = (int[]) ((CharacteristicsReader) characteristics).read(key);
                boolean found = false;
                if (capabilities != null) {
                    for (int i : capabilities) {
                        // constrained high-speed video capability
                        if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO) {
                            found = true;
                            break;
                        }
                    }
                }
                return found;
            }

            case 1: {
                List<Size> sizes = (List<Size>) owner.highSpeedSizes.getValue();
                Size current = null;
                // An empty list becomes null, so the method returns null instead of a size.
                if (sizes.isEmpty()) {
                    sizes = null;
                }
                if (sizes != null) {
                    Iterator<Size> iterator = sizes.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    Size largest = iterator.next();
                    if (iterator.hasNext()) {
                        int largestArea = SizeArea.area(largest);
                        do {
                            Size next = iterator.next();
                            int nextArea = SizeArea.area(next);
                            // Strict less-than keeps the earliest of equal-area sizes: areas 100,
                            // 300, 300 yield the second element, not the third.
                            if (largestArea < nextArea) {
                                largest = next;
                                largestArea = nextArea;
                            }
                        } while (iterator.hasNext());
                    }
                    current = largest;
                }
                return current;
            }

            case 2: {
                CameraInfo characteristics = owner.characteristics;
                CameraCharacteristics.Key<StreamConfigurationMap> key = CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP;
                key.getClass();
                StreamConfigurationMap caps = (StreamConfigurationMap) ((CharacteristicsReader) characteristics).read(key);
                StreamConfig streamConfig;
                // Without a scaler map the error is logged and null is returned, which both
                // readers of streamConfigMap handle: the default branch by null checks,
                // fpsRangesFor by catching the resulting failure.
                if (caps != null) {
                    streamConfig = new StreamConfig(caps, new CharacteristicsSource(characteristics));
                } else {
                    Logger.error("Cannot retrieve SCALER_STREAM_CONFIGURATION_MAP");
                    streamConfig = null;
                }
                return streamConfig;
            }

            default: {
                StreamConfig config = ((StreamConfig) owner.streamConfigMap.getValue());
                ConfigWrapper streamMap = config != null ? config.config : null;
                StreamConfigurationMap map = streamMap != null ? (StreamConfigurationMap) streamMap.map : null;
                // A missing configuration, a null map or null sizes give an empty list, never null.
                Size[] sizes = map != null ? map.getHighSpeedVideoSizes() : null;
                return sizes != null ? ArrayExt.toList(sizes) : Empty.LIST;
            }
        }
    }
}
