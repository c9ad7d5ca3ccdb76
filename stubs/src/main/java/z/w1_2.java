// Stand-in for a CameraX listener setter callback (MessageRouter.b(z.l_2)).
package z;

public interface w1_2 {
    void b(l_2 listener);
}
