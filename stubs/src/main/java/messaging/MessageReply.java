// Stand-in for Flutter's BasicMessageChannel.Reply.
package messaging;

public interface MessageReply {
    void C(Object reply);
}
