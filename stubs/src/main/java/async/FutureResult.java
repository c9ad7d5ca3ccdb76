// Stand-in for CameraX's settable ListenableFuture (ResolvableFuture).
package async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class FutureResult {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private boolean cancelled;
    private Object value;
    private Throwable exception;

    /** Runs listener on executor once this completes, at once when it already has. */
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!done) {
                listeners.add(() -> executor.execute(listener));
                return;
            }
        }
        executor.execute(listener);
    }

    public boolean set(Object value) {
        return complete(value, null, false);
    }

    public boolean setException(Throwable exception) {
        // A null exception is accepted here and completes like set(null), unlike ResolvableFuture,
        // which throws NullPointerException.
        return complete(null, exception, false);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, null, true);
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        if (cancelled) throw new CancellationException();
        if (exception != null) throw new ExecutionException(exception);
        return value;
    }

    private boolean complete(Object value, Throwable exception, boolean cancelled) {
        List<Runnable> pending;
        synchronized (this) {
            if (done) return false;
            done = true;
            this.value = value;
            this.exception = exception;
            this.cancelled = cancelled;
            notifyAll();
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : pending) {
            listener.run();
        }
        return true;
    }
}
