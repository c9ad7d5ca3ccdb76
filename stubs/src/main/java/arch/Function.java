// Stand-in for AndroidX's arch Function: one plain function (MessageRouter.apply_2).
package arch;

public interface Function {
    Object apply_2(Object obj);
}
