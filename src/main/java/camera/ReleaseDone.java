package camera;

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
                f0.o0_2 repository = (f0.o0_2) first;
                synchronized (repository.a) {
                    repository.c.remove(second);
                    if (repository.c.isEmpty()) {
                        repository.deinitCompleter.set(null);
                        repository.deinitCompleter = null;
                        repository.d = null;
                    }
                }
                return;
            }
            default:
        }
    }
}
