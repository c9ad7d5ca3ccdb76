// Stand-in for Flutter's engine messaging (DartExecutor): platform handlers by channel, and the Dart side's end.
package dart;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import messaging.MessageHandler;
import messaging.ReplyCallback;

public class MessageDispatcher {
    public final Map<String, MessageHandler> handlers = new HashMap<>();
    public final Map<String, MessageHandler> dartHandlers = new HashMap<>();

    // Platform to Dart: a channel the Dart side has no handler on gets an empty reply.
    public void send(String channel, ByteBuffer message, ReplyCallback callback) {
        MessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    // Dart side: receives what the platform sends on the channel.
    public void setDartMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    // Dart to platform: a channel with no platform handler gets an empty reply.
    public void sendFromDart(String channel, ByteBuffer message, ReplyCallback callback) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) callback.reply(null);
        else handler.onMessage(message, callback);
    }
}
