package camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import collections.Lists;

import common.Singletons;

import video.DynamicRange;

/**
 * Two-way map between camera2 profile keys and DynamicRange. Each Dolby Vision range maps to four
 * keys; every other range maps to one.
 */
public abstract class DynamicRangeProfileMap {

    public static final LinkedHashMap<Long, DynamicRange> keyToProfile;
    public static final LinkedHashMap<DynamicRange, List<Long>> profileToKeys;

    /**
     * Finds the first profile key mapped to the given [DynamicRange] that the device supports.
     *
     * @param dynamicRange The [DynamicRange] to map.
     * @return the supported [Long] profile key, or `null` if there is none.
     */
    public static Long findSupportedProfile(DynamicRange dynamicRange,
                                            DynamicRangeProfiles dynamicRangeProfile) {
        // A range with no entry yields null.
        List<Long> keys = profileToKeys.get(dynamicRange);
        if (keys != null) {
            Set<Long> supportedProfiles = dynamicRangeProfile.getSupportedProfiles();
            // Keys are tried in list order and the first supported one wins. For 10-bit Dolby
            // Vision, the OEM profiles are tried before the reference ones.
            for (long key : keys) {
                if (supportedProfiles.contains(key)) {
                    return key;
                }
            }
        }
        return null;
    }

    static {
        keyToProfile = new LinkedHashMap<>();
        profileToKeys = new LinkedHashMap<>();

        keyToProfile.put(DynamicRangeProfiles.STANDARD, DynamicRange.SDR);
        profileToKeys.put(DynamicRange.SDR, Singletons.of(DynamicRangeProfiles.STANDARD));

        keyToProfile.put(DynamicRangeProfiles.HLG10, DynamicRange.HLG_10_BIT);
        // Looks up the value just stored under HLG10, which is HLG_10_BIT.
        profileToKeys.put(keyToProfile.get(DynamicRangeProfiles.HLG10), Singletons.of(DynamicRangeProfiles.HLG10));

        keyToProfile.put(DynamicRangeProfiles.HDR10, DynamicRange.HDR10_10_BIT);
        profileToKeys.put(DynamicRange.HDR10_10_BIT, Singletons.of(DynamicRangeProfiles.HDR10));

        keyToProfile.put(DynamicRangeProfiles.HDR10_PLUS, DynamicRange.HDR10_PLUS_10_BIT);
        profileToKeys.put(DynamicRange.HDR10_PLUS_10_BIT, Singletons.of(DynamicRangeProfiles.HDR10_PLUS));

        List<Long> dolbyVision10BitKeys = Lists.listOf(new Long[]{
                DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM, DynamicRangeProfiles.DOLBY_VISION_10B_HDR_OEM_PO,
                DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF, DynamicRangeProfiles.DOLBY_VISION_10B_HDR_REF_PO});
        Iterator<Long> it = dolbyVision10BitKeys.iterator();
        while (it.hasNext()) {
            keyToProfile.put(it.next(), DynamicRange.DOLBY_VISION_10_BIT);
        }
        profileToKeys.put(DynamicRange.DOLBY_VISION_10_BIT, dolbyVision10BitKeys);

        List<Long> dolbyVision8BitKeys = Lists.listOf(new Long[]{
                DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM, DynamicRangeProfiles.DOLBY_VISION_8B_HDR_OEM_PO,
                DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF, DynamicRangeProfiles.DOLBY_VISION_8B_HDR_REF_PO});
        Iterator<Long> it2 = dolbyVision8BitKeys.iterator();
        while (it2.hasNext()) {
            keyToProfile.put(it2.next(), DynamicRange.DOLBY_VISION_8_BIT);
        }
        profileToKeys.put(DynamicRange.DOLBY_VISION_8_BIT, dolbyVision8BitKeys);
    }
}
