// Stand-in for Flutter's BasicMessageChannel.Reply.
package d4;

public interface b_2 {
    void C(Object reply);
}
