package app.audio;

import results.CallResult;

/**
 * Kind 18 replies a failed merge (first: the result, second: the exception); kind 26 completes
 * the CameraX shutdown (second: the completer).
 */
public final class MergeFailedReply implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public MergeFailedReply(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                ((CallResult) first).error("concat_failed", ((Exception) second).getMessage(), null);
                return;
            case 26:
                ((futures.Completer) second).set(null);
                return;
            default:
        }
    }
}
