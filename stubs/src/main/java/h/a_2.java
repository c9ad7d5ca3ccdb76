// Stand-in for AndroidX's arch Function: one plain function (MessageRouter.apply_2).
package h;

public interface a_2 {
    Object apply_2(Object obj);
}
