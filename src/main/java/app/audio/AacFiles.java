package app.audio;

import executors.DirectExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import parts.PartTask;

/** Helpers for merging AAC parts, and the direct executor. */
public final class AacFiles {
    private AacFiles() {
    }

    public static DirectExecutor directExecutor() {
        return new DirectExecutor();
    }

    /** A temporary AAC file in tempDir holding gapMs of silence. */
    public static File silence(File tempDir, long gapMs, int sampleRate, int bitRate) throws IOException {
        File file = File.createTempFile("gap_", ".aac", tempDir);
        try {
            AacEncoder encoder = new AacEncoder(file, sampleRate, bitRate);
            // 100 ms of 16-bit mono zeros at a time, as the recording loop reads.
            int chunkSamples = sampleRate / 10;
            byte[] silence = new byte[chunkSamples * 2];
            long remaining = gapMs * sampleRate / 1000;
            while (remaining > 0) {
                int samples = (int) Math.min(remaining, chunkSamples);
                encoder.encode(silence, samples * 2);
                remaining -= samples;
            }
            encoder.finish();
        } catch (Exception e) {
            file.delete();
            throw e;
        }
        return file;
    }

    /** Writes the ADTS files one after another into out; returns out's duration in ms. */
    public static long concat(List<File> files, File out) throws IOException {
        try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(out), 65536)) {
            for (File file : files) {
                Files.copy(file.toPath(), stream);
            }
        }
        return PartTask.durationMs(out);
    }
}
