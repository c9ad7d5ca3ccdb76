// Stand-in for a CameraX capture request waiting in a queue.
package session;

public class PendingRequest {
    public boolean retained;
}
