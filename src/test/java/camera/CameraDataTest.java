/*
 * Tests HighSpeedRanges against Robolectric camera characteristics, and tests the
 * DynamicRangeProfileMap lookup. The ranges helper sets a capability list and, unless the
 * configuration array is null, a stream configuration map whose only content is the given
 * high-speed video entries; HighSpeedRanges reads them through CameraInfo. The cases cover sizes
 * and frame-rate ranges with entries present, with no entries, and with no map at all.
 */
package camera;

import static java.util.Arrays.asList;
import static camera.DynamicRangeProfileMap.findSupportedProfile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics;
import static video.DynamicRange.*;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.*;
import android.util.Range;
import android.util.Size;

import cameras.CameraInfo;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraDataTest {
    static final Size HD = new Size(1280, 720), FHD = new Size(1920, 1080);
    static final Range<Integer> R120 = new Range<>(120, 120), R30 = new Range<>(30, 120);

    /**
     * A null hs skips the map entirely, so CameraInfo then sees no
     * SCALER_STREAM_CONFIGURATION_MAP.
     */
    static HighSpeedRanges ranges(int[] caps, HighSpeedVideoConfiguration... hs) {
        CameraCharacteristics c = newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, caps);
        if (hs != null) {
            // One empty duration array fills both duration arguments; only the high-speed entries
            // matter here.
            StreamConfigurationDuration[] d = {};
            shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                    null, null, null, new StreamConfiguration[0], d, d, null, null, null,
                    null, null, null, null, null, null, hs, null, false));
        }
        return new HighSpeedRanges(new CameraInfo(c));
    }

    @Test
    public void highSpeedSizesAndRanges() {
        // Capabilities 0 and 9 are listed; FHD appears twice (120–120 and 30–120) and HD once, at
        // 240.
        HighSpeedRanges r = ranges(new int[]{0, 9}, new HighSpeedVideoConfiguration(1280, 720, 240, 240, 1),
                new HighSpeedVideoConfiguration(1920, 1080, 120, 120, 1), new HighSpeedVideoConfiguration(1920, 1080, 30, 120, 1));
        assertEquals(true, r.constrainedHighSpeed.getValue());
        assertEquals(new HashSet<>(asList(HD, FHD)), new HashSet<>((List) r.highSpeedSizes.getValue()));
        assertEquals(FHD, r.largestOutputSize.getValue());
        // For FHD, the ranges come back in configuration order: R120, then R30.
        assertEquals(asList(R120, R30), r.fpsRangesFor(FHD));
        assertArrayEquals(new Range[]{R120, R30}, r.highSpeedRanges(asList(FHD)));
        // Two FHD streams keep only R120 while one allows both, and a list mixing FHD with HD has
        // no shared range, so null is expected.
        assertArrayEquals(new Range[]{R120}, r.highSpeedRanges(asList(FHD, FHD)));
        assertNull(r.highSpeedRanges(asList(FHD, HD)));
        // Only R30 is in both lists, so it is the one common range.
        assertEquals(asList(R30), HighSpeedRanges.commonFpsRanges(asList(asList(R120, R30), asList(R30))));
    }

    @Test
    public void noHighSpeedSizes() {
        // Here caps is null and hs is an empty varargs array, so the map exists but holds no
        // high-speed entries.
        HighSpeedRanges r = ranges(null);
        assertEquals(false, r.constrainedHighSpeed.getValue());
        assertEquals(List.of(), r.highSpeedSizes.getValue());
        assertNull(r.largestOutputSize.getValue());
        assertEquals(List.of(), r.fpsRangesFor(FHD));
        assertNull(r.highSpeedRanges(asList(FHD)));
        assertEquals(List.of(), HighSpeedRanges.commonFpsRanges(List.of()));
    }

    @Test
    public void missingConfigurationMap() {
        // Casting null to the array type makes hs itself null, so no configuration map is set even
        // though capability 9 is listed.
        HighSpeedRanges r = ranges(new int[]{9}, (HighSpeedVideoConfiguration[]) null);
        assertEquals(List.of(), r.fpsRangesFor(FHD));
        assertEquals(List.of(), r.highSpeedSizes.getValue());
        assertNull(r.largestOutputSize.getValue());
    }

    @Test
    public void dynamicRangeProfiles() {
        // The Android format reads these nine longs as three triples, whose first values are the
        // profiles 2, 16 and 128.
        DynamicRangeProfiles p = new DynamicRangeProfiles(new long[]{2, 0, 0, 16, 0, 0, 128, 0, 0});
        // DOLBY_VISION_10_BIT is expected to resolve to the listed profile 128 and HLG_10_BIT to
        // 2; an unlisted range, or a null range, yields null.
        assertEquals(Long.valueOf(128), findSupportedProfile(DOLBY_VISION_10_BIT, p));
        assertEquals(Long.valueOf(2), findSupportedProfile(HLG_10_BIT, p));
        assertNull(findSupportedProfile(DOLBY_VISION_8_BIT, p));
        assertNull(findSupportedProfile(null, p));
    }
}
