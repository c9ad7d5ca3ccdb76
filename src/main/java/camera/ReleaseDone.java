package camera;

import cameras.CameraRepository;

/**
 * Kind 20: a camera finished releasing (first: the camera repository, second: the camera); the
 * repository's deinit completes once no camera is left releasing.
 */
public final class ReleaseDone implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ReleaseDone(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 20: {
                CameraRepository repository = (CameraRepository) first;
                synchronized (repository.lock) {
                    repository.releasingCameras.remove(second);
                    if (repository.releasingCameras.isEmpty()) {
                        repository.deinitCompleter.set(null);
                        repository.deinitCompleter = null;
                        repository.deinitFuture = null;
                    }
                }
                return;
            }
            default:
        }
    }
}
