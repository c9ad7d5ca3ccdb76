// Stand-in for CameraX's VideoCapture, the owner of a stream update.
package w0;

public class q0_2 {
}
