// Stand-in for CameraX's VideoCapture, the owner of a stream update.
package recording;

public class VideoCapture {
}
