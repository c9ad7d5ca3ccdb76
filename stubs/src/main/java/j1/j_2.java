// Stand-in for CameraX's CallbackToFutureAdapter.Resolver.
package j1;

public interface j_2 {
    Object d(i_2 completer);
}
