// Stand-in for Flutter's MethodChannel with the JSON method codec.
package messaging;

import calls.MethodInvocation;
import results.CallResult;

public final class MethodChannel {
    public final BinaryMessaging messenger;
    public final String name;

    public MethodChannel(BinaryMessaging messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, JsonMethodCodec.encodeMethodCall(new MethodInvocation(method, arguments)));
    }

    // notImplemented replies empty; an exception thrown by the handler replies an "error" envelope.
    public void setMethodCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodInvocation call = JsonMethodCodec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new CallResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(JsonMethodCodec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(JsonMethodCodec.encodeErrorEnvelope(code, errorMessage, details));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // Flutter also logs the exception and sends its stack trace with this error reply;
                // here details stay null and nothing is logged.
                reply.reply(JsonMethodCodec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }
}
