// Stand-in for a coroutine runtime callback with no argument (MessageRouter.e()).
package n4;

public interface b_2 {
    void e();
}
