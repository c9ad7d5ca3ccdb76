// Stand-in for CameraX's Threads.runOnMainSync task: runs a task, then counts the latch down.
package media;

import java.util.concurrent.CountDownLatch;

public final class LatchRunnable implements Runnable {
    public final int kind;
    public final Runnable task;
    public final CountDownLatch latch;

    public LatchRunnable(int kind, Runnable task, CountDownLatch latch) {
        this.kind = kind;
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        task.run();
        latch.countDown();
    }
}
