// Stand-in for CameraX's CameraRepository.
package cameras;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import async.FutureResult;

public class CameraRepository {
    public final Object lock = new Object();
    /** Cameras by id. */
    public final Map<String, CameraInternal> cameras = new LinkedHashMap<>();
    /** Cameras still releasing. */
    public final Set<CameraInternal> releasingCameras = new HashSet<>();
    /** The deinit future, and its completer. */
    public FutureResult deinitFuture;
    public futures.Completer deinitCompleter;
}
