// Stand-in for a CameraX future-returning function (MessageRouter.apply).
package k;

public interface z_2 {
    Object d(Object obj);
}
