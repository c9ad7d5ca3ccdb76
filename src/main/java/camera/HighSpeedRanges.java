/*
 * Answers high-speed video questions about one camera: which frame-rate ranges a size supports,
 * which ranges suit a request of one or two identical sizes, and which ranges several lists share.
 * The constructor wires four Lazy fields to CharacteristicsSupplier kinds 0 to 3, and fpsRangesFor
 * reads the stream configuration through streamConfigMap, which highSpeedRanges then filters.
 */
package camera;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import holder.ConfigWrapper;

import core.Failure;
import core.Lazy;

import collections.ArrayExt;
import collections.Empty;
import collections.ListUtils;

import cameras.CameraInfo;

import streams.StreamConfig;

import util.Equality;

public final class HighSpeedRanges {

    public final CameraInfo characteristics;
    public final Lazy highSpeedSizes;
    public final Lazy streamConfigMap;
    public final Lazy largestOutputSize;
    public final Lazy constrainedHighSpeed;

    public HighSpeedRanges(CameraInfo characteristics) {
        characteristics.getClass();
        this.characteristics = characteristics;
        CharacteristicsSupplier supplier = new CharacteristicsSupplier(this, 0);
        this.constrainedHighSpeed = new Lazy(supplier);
        supplier = new CharacteristicsSupplier(this, 1);
        this.largestOutputSize = new Lazy(supplier);
        supplier = new CharacteristicsSupplier(this, 2);
        this.streamConfigMap = new Lazy(supplier);
        supplier = new CharacteristicsSupplier(this, 3);
        this.highSpeedSizes = new Lazy(supplier);
    }

    /**
     * Any throwable along the way, such as a null configuration or wrapper, a null size or a
     * failing map query, is caught and ends as an empty list, as does a null map or null result.
     */
    public final List<Range<Integer>> fpsRangesFor(Size size) {
        Object result;
        Object obj;
        try {
            StreamConfig config = (StreamConfig) streamConfigMap.getValue();
            size.getClass();
            StreamConfigurationMap map;
            ConfigWrapper wrapper = config.config;
            wrapper.getClass();
            map = ((StreamConfigurationMap)wrapper.map);
            result = map != null ? map.getHighSpeedVideoFpsRangesFor(size) : null;
        } catch (Throwable throwable) {
            result = new Failure(throwable);
        }

        if (!(result instanceof Failure)) {
            obj = result;
        } else {
            obj = null;
        }

        Range<Integer>[] array = (Range<Integer>[]) obj;
        return array != null ? ListUtils.toList(ArrayExt.asList(array)) : Empty.LIST;
    }

    public final Range<Integer>[] highSpeedRanges(List<Size> sizes) {
        int count = sizes.size();
        // True only for one or two entries that are all equal: [A] and [A, A] qualify, while [A,
        // B], an empty list and three entries do not, and those give null.
        boolean singleDistinctSize = 1 <= count && count < 3 && ListUtils.toList(ListUtils.distinct(sizes)).size() == 1;

        if (singleDistinctSize) {
            List<Range<Integer>> ranges = fpsRangesFor(sizes.get(0));
            if (ranges.isEmpty()) {
                ranges = null;
            }
            if (ranges != null) {
                // With two equal sizes only fixed ranges survive: from [30,120] and [120,120] only
                // [120,120] stays, and if none is fixed the result is an empty array, not null.
                if (sizes.size() == 2) {
                    ArrayList<Range<Integer>> fixedRanges = new ArrayList<>();
                    for (Range<Integer> range : ranges) {
                        if ((Equality.same(range.getLower(), range.getUpper()))) {
                            fixedRanges.add(range);
                        }
                    }
                    ranges = fixedRanges;
                }
                return ranges.toArray(new Range[0]);
            }
        }
        return null;
    }

    public static final Range<Integer> FPS_120 = new Range<>(120, 120);

    public static List<Range<Integer>> commonFpsRanges(
            List<List<Range<Integer>>> rangesPerMode
    ) {
        if (rangesPerMode.isEmpty()) {
            return Empty.LIST;
        } else {
            ArrayList<Range<Integer>> result = ListUtils.toMutableList(
                    (Collection) ListUtils.first(rangesPerMode)
            );

            // Each retainAll keeps only the first list's elements also found in the next, giving
            // the intersection in the first list's order: [30,30],[60,60],[120,120] then
            // [60,60],[120,120] then [120,120] leave [120,120].
            for (Object list : ListUtils.rest(rangesPerMode)) {
                result.retainAll((List) list);
            }
            return result;
        }
    }
}
