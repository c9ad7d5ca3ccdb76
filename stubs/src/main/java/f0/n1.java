// Stand-in for a CameraX event (MessageRouter.c).
package f0;

public class n1 {
}
