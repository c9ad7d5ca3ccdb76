// Stand-in for Flutter's BasicMessageChannel.MessageHandler.
package d4;

public interface n_2 {
    void f(Object message, b_2 reply);
}
