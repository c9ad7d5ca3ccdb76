// Stand-in for CameraX's SessionConfig.
package session;

public class SessionConfig {
}
