// Stand-in for Flutter's FlutterActivity: makes the engine stand-in in onCreate and hands it to the app's hook.
package base;

import android.app.Activity;
import android.os.Bundle;

import dart.MessageDispatcher;

public class BaseActivity extends Activity {
    public MessageDispatcher dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher = new MessageDispatcher();
        configureFlutterEngine(dispatcher);
    }

    public void configureFlutterEngine(MessageDispatcher dispatcher) {
    }
}
