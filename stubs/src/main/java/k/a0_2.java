// Stand-in for a CameraX plain function (MessageRouter.apply_2).
package k;

public interface a0_2 {
    Object d(Object obj);
}
