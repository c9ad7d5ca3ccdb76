// Stand-in for Flutter's BinaryMessenger.
package messaging;

import java.nio.ByteBuffer;

public interface BinaryMessaging {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, ReplyCallback callback);

    void setMessageHandler(String channel, MessageHandler handler);
}
