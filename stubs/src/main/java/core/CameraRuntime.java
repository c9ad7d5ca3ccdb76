// Stand-in for CameraX's CameraX instance (init state, executors, repository, shutdown).
package core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import async.FutureResult;

public class CameraRuntime {
    public final Registry registry = new Registry();
    public final Object initLock = new Object();
    /**
     * This handler runs on the main looper, whereas CameraX's scheduler handler runs on its own
     * background thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int initState = InitState.UNINITIALIZED;
    public final ExecutorService executor;
    public FutureResult shutdownFuture;
    public final CameraFactory cameraFactory = new CameraFactory();
    /** The RotationTracker, made on first use. */
    public final Lazy rotationTracker;
    public final cameras.CameraRepository cameraRepository = new cameras.CameraRepository();
    /** Runs the shutdown continuation. */
    public final Executor cameraExecutor;

    public CameraRuntime(ExecutorService executor, Executor cameraExecutor, Lazy rotationTracker) {
        this.executor = executor;
        this.cameraExecutor = cameraExecutor;
        this.rotationTracker = rotationTracker;
    }

    public static void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();
    }

    public static class Registry {
        public final List<Registration> registrations = new ArrayList<>();
    }

    public static class Registration {
        public final Object owner;

        public Registration(Object owner) {
            this.owner = owner;
        }
    }
}
