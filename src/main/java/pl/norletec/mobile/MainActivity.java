package pl.norletec.mobile;

import android.net.ConnectivityManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.MessageRouter;
import app.camera.CameraHandler;

import base.BaseActivity;

import dart.MessageDispatcher;

import messaging.MethodChannel;

public final class MainActivity extends BaseActivity {
    public static final int REQUEST_CODE;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        REQUEST_CODE = 0;
    }

    @Override public final void configureFlutterEngine(MessageDispatcher dispatcher) {
        // Every channel runs on the app's own binary messenger, which delegates to the engine.
        CameraHandler messenger = new CameraHandler(0, dispatcher);
        MethodChannel recorder = new MethodChannel(messenger, "pl.norletec.mobile/recorder");
        recorder.setMethodCallHandler(new MessageRouter(0, this));
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        new MethodChannel(messenger, "dev.fluttercommunity.plus/connectivity")
                .setMethodCallHandler(new CameraHandler(0, new CameraHandler(0, connectivityManager)));
        // The service publishes on the main thread; each state map goes to Dart as "state".
        RecorderService.listener = state -> recorder.invokeMethod("state", state);
    }

    @Override public final void onDestroy() {
        // Clears the static listener so the service stops delivering state callbacks to this
        // destroyed activity.
        RecorderService.listener = null;
        executor.shutdown();
        super.onDestroy();
    }
}
