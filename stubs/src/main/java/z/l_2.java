// Stand-in for a CameraX listener (MessageRouter.b).
package z;

public interface l_2 {
}
