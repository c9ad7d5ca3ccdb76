// Stand-in for CameraX's ProcessCameraProvider.
package provider;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import async.FutureResult;

import core.CameraRuntime;

public class CameraProviderImpl {
    public final Object lock = new Object();
    public CameraRuntime cameraX;
    public Context context;
    public FutureResult initializeFuture;
    public FutureResult shutdownFuture;
    public final Map<Object, Object> cameraMap = new HashMap<>();
    public final Set<Object> owners = new HashSet<>();
    /** The thread the last unbindAll() ran on. */
    public Thread unboundOn;

    public CameraProviderImpl(CameraRuntime cameraX) {
        this.cameraX = cameraX;
    }

    public void unbindAll() {
        // This only records the thread, whereas CameraX's unbindAll must run on the main thread
        // and unbinds all use cases.
        unboundOn = Thread.currentThread();
    }

    public void configure(CameraRuntime cameraX, Context context) {
        this.cameraX = cameraX;
        this.context = context;
    }
}
