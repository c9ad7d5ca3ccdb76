// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package messaging;

import calls.MethodInvocation;
import results.CallResult;

public interface CallHandler {
    void onMethodCall(MethodInvocation call, CallResult result);
}
