// Stand-in for CameraX's CameraRepository.
package f0;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import async.FutureResult;

public class o0_2 {
    public final Object a = new Object();
    /** Cameras by id. */
    public final Map<String, e0_2> b = new LinkedHashMap<>();
    /** Cameras still releasing. */
    public final Set<e0_2> c = new HashSet<>();
    /** The deinit future, and its completer. */
    public FutureResult d;
    public j1.i_2 deinitCompleter;
}
