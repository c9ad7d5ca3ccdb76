// Stand-in for CameraX's CallbackToFutureAdapter.Resolver.
package futures;

public interface CompleterResolver {
    Object attachCompleter(Completer completer);
}
