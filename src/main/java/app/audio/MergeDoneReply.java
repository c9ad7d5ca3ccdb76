/*
 * Answers a pending call once the merge has finished, with a map holding path first and then
 * durationMs.
 */
package app.audio;

import collections.Maps;

import core.Pair;

import java.io.File;

import results.CallResult;

/** Replies a finished merge: the output's path and its duration. */
public final class MergeDoneReply implements Runnable {
    public final CallResult result;
    public final long totalMs;
    public final File out;

    public MergeDoneReply(CallResult result, long totalMs, File out) {
        this.result = result;
        this.totalMs = totalMs;
        this.out = out;
    }

    @Override
    public final void run() {
        // The success map's durationMs is the boxed long passed in, not re-measured from the file.
        result.success(Maps.mapOf(new Pair[]{
                new Pair("path", out.getPath()),
                new Pair("durationMs", totalMs)}));
    }
}
