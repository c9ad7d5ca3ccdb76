// Stand-in for a CameraX task run once a future succeeds.
package tasks;

public class DeferredTask {
    public int runs;

    public void run() {
        runs++;
    }
}
