package parts;

import app.bridge.PartIndexer;

import files.FileUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import pl.norletec.mobile.RecorderService;

/** Runs on the service executor once a part's encoder has finished. Kind 2 is the only kind. */
public final class PartTask implements Runnable {
    public final int index;
    public final int kind;
    public final File dir;
    public final RecorderService service;

    /** ADTS sampling frequency index to Hz. */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    public PartTask(int index, int kind, File dir, RecorderService service) {
        this.index = index;
        this.kind = kind;
        this.dir = dir;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            closePart(dir, index);
        } catch (Exception e) {
            Logger.error("Nie udało się zamknąć części " + index + ": " + e);
        }
        // Rewritten so next_part_index is current.
        service.writeNativeState(null);
    }

    /** Rewrites the part's descriptor as closed with the duration of its audio, and returns it. */
    public static JSONObject closePart(File dir, int index) throws IOException, JSONException {
        File descriptorFile = new File(dir, PartIndexer.partFileName("json", index));
        JSONObject descriptor = new JSONObject(FileUtils.readText(descriptorFile))
                .put("status", "closed")
                .put("duration_ms", durationMs(new File(dir, PartIndexer.partFileName("aac", index))));
        FileUtils.writeText(descriptorFile, descriptor.toString());
        return descriptor;
    }

    /**
     * Duration in ms of an ADTS file: 1024 samples a frame at the rate its headers give, e.g. 47
     * frames at 24000 Hz give 2005. A truncated last frame is not counted.
     */
    public static long durationMs(File file) throws IOException {
        long frames = 0;
        int rate = 0;
        byte[] header = new byte[7];
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(file), 65536))) {
            while (true) {
                try {
                    in.readFully(header);
                } catch (EOFException end) {
                    break;
                }
                // A frame starts with the 12-bit sync word.
                if ((header[0] & 255) != 255 || (header[1] & 240) != 240) break;
                int frameSize = ((header[3] & 3) << 11) | ((header[4] & 255) << 3) | ((header[5] & 255) >> 5);
                int frequencyIndex = (header[2] >> 2) & 15;
                int rest = frameSize - 7;
                if (frequencyIndex >= RATES.length || rest < 0 || in.skipBytes(rest) != rest) break;
                rate = RATES[frequencyIndex];
                frames++;
            }
        }
        return rate == 0 ? 0 : frames * 1024 * 1000 / rate;
    }
}
