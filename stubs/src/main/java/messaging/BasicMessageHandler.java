// Stand-in for Flutter's BasicMessageChannel.MessageHandler.
package messaging;

public interface BasicMessageHandler {
    void onMessage(Object message, MessageReply reply);
}
