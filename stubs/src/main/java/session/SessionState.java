// Stand-in for the states of a CameraX capture session.
package session;

public enum SessionState {
    PENDING, CREATING, CREATED
}
