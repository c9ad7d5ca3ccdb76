/*
 * Picks what attachCompleter does by kind, casting target to match; the returned object is the
 * completer's tag and is null for an unknown kind.
 */
package resolvers;

import app.bridge.MessageRouter;

import cameras.CameraRepository;

import core.CameraRuntime;

import futures.Completer;
import futures.CompleterResolver;

/**
 * Kind 6 keeps the completer of the camera repository's deinit (target: the repository); kind 22
 * runs the CameraX shutdown (target: the runtime).
 */
public final class Resolver implements CompleterResolver {
    public final int kind;
    public final Object target;

    public Resolver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        switch (kind) {
            case 6: {
                CameraRepository repository = (CameraRepository) target;
                // Set under the repository lock, the lock ReleaseDone takes before completing and
                // clearing deinitCompleter once no camera is left releasing.
                synchronized (repository.lock) {
                    repository.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
            }
            case 22:
                // Kind 22 hands the completer to a MessageRouter of kind 22 built on the runtime
                // and returns whatever tag that gives.
                return new MessageRouter(22, (CameraRuntime) target).attachCompleter(completer);
            default:
                return null;
        }
    }
}
