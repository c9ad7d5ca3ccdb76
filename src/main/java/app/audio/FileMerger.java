/*
 * Builds one output file from a list of recordings, with optional silence placed before each one.
 * For the source at position i, a positive durations[i] yields a silence file from
 * AacFiles.silence, which goes into the list just ahead of that source. AacFiles.concat then joins
 * the ordered list. Silence files are deleted after both success and failure, and the result or
 * the error is posted to the activity's UI thread.
 */
package app.audio;

import android.app.Activity;

import results.CallResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.norletec.mobile.MainActivity;

import kotlin.collections.CollectionsKt;

public final class FileMerger implements Runnable {
    public final MainActivity activity;
    public final ArrayList<File> files;
    public final File outputFile;
    public final File tempDir;
    public final int sampleRate;
    public final int bitRate;
    public final CallResult callback;
    /**
     * Indexed in parallel with files; it may be null or shorter than files, and a missing or null
     * entry means no gap.
     */
    public final List<Long> durations;

    public FileMerger(ArrayList files, File outputFile, MainActivity activity, ArrayList durations,
                            File tempDir, int sampleRate, int bitRate, CallResult callback) {
        this.files = files;
        this.outputFile = outputFile;
        this.activity = activity;
        this.durations = durations;
        this.tempDir = tempDir;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ArrayList files = this.files;
        File outputFile = this.outputFile;
        Activity activity = this.activity;
        File tempDir = this.tempDir;
        int sampleRate = this.sampleRate;
        int bitRate = this.bitRate;
        CallResult callback = this.callback;

        // Holds only the generated silence files, never the sources, so only those are deleted.
        ArrayList cleanup = new ArrayList<>();
        try {
            ArrayList mergeList = new ArrayList<>();
            int index = 0;
            Iterator iterator = files.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                // Guards against the int index overflowing past Integer.MAX_VALUE items.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                File source = (File) item;
                long gapDuration = 0L;
                // E.g. files [a, b] with durations [0, 1500] gives the merge list [a, silence of
                // 1500, b]; a positive first entry puts silence before the first file.
                if (durations != null && index >= 0 && index < durations.size()) {
                    Long value = durations.get(index);
                    gapDuration = value != null ? value : 0L;
                } else {
                    gapDuration = 0L;
                }

                // cisza przed kolejnym fragmentem
                if (gapDuration > 0L) {
                    File gap = AacFiles.silence(tempDir, gapDuration, sampleRate, bitRate);
                    cleanup.add(gap);
                    mergeList.add(gap);
                }

                mergeList.add(source);
                ++index;
            }

            // The value AacFiles.concat returns is passed to the callback as the total duration.
            long totalDuration = AacFiles.concat(mergeList, outputFile);
            Iterator pending = cleanup.iterator();

            while (pending.hasNext()) {
                File result = (File) pending.next();
                // The result of delete is ignored, so a leftover temp file does not fail the
                // merge.
                result.delete();
            }

            activity.runOnUiThread(new MergeDoneReply(callback, totalDuration, outputFile));
            return;
        } catch (Exception e) {
            Iterator pending = cleanup.iterator();

            while (pending.hasNext()) {
                File result = (File) pending.next();
                result.delete();
            }

            // Any failure, including one from silence generation or concat, is reported with code
            // 18 after the temp files are deleted.
            activity.runOnUiThread(new MergeFailedReply(18, callback, e));
        }
    }
}
