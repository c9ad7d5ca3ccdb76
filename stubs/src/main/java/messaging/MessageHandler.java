// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler.
package messaging;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
