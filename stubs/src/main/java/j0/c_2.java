// Stand-in for CameraX's direct executor: runs each task on the calling thread.
package j0;

import java.util.concurrent.Executor;

public final class c_2 implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
