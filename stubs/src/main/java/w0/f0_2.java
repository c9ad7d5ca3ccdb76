// Stand-in for a CameraX object holding one listener (MessageRouter.b).
package w0;

public class f0_2 {
    public z.l_2 u;
}
