// Stand-in for a CameraX event observer (MessageRouter.c(f0.n1)).
package f0;

public interface m1_2 {
    void c(n1 event);
}
