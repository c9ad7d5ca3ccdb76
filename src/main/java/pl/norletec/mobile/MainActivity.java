package pl.norletec.mobile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
    public static final int REQUEST_CODE;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        REQUEST_CODE = 0;
    }

    @Override public final void onDestroy() {
        // Clears the static listener so the service stops delivering state callbacks to this
        // destroyed activity.
        RecorderService.listener = null;
        executor.shutdown();
        super.onDestroy();
    }
}
