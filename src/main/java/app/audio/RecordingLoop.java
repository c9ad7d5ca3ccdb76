/*
 * Runs the audio recorder. Mode 0 is the capture loop; modes 1 to 4 are small tasks that the loop
 * posts to the service's main handler to refresh published state. The loop reads 100 ms PCM chunks
 * from AudioRecord, passes them to the current AacEncoder part, computes an input level, and
 * starts a new part when one reaches partMaxMs. Pause, resume and stop arrive as commands on
 * service.commands, and the service's "recording" or "paused" state decides what each does. Every
 * exit from the loop passes through the finally block, which releases the recorder, closes the
 * open part and calls stopWithReason.
 */
package app.audio;

import android.media.AudioRecord;
import android.os.StatFs;
import android.os.SystemClock;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import audio.PauseCommand;

import pl.norletec.mobile.RecorderService;

import util.Equality;

public final class RecordingLoop implements Runnable {
    /**
     * Chooses the job in run: 0 records; 1 and 2 refresh the notification and state after pause
     * and resume; 3 and 4 publish state after a level update or a part rollover.
     */
    public final int mode;

    public final RecorderService service;

    public RecordingLoop(RecorderService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0:
                    String reason = "user";
                    AudioRecord record = null;
                    AacEncoder encoder = null;
                    TimeUnit unit = TimeUnit.MINUTES;
                    // One chunk is a tenth of a second of samples; at 48000 Hz that is 4800
                    // samples in a 9600-byte buffer.
                    int chunkSize = service.sampleRate / 10;
                    byte[] buffer = new byte[chunkSize * 2];
                    long lastTick = SystemClock.elapsedRealtime();
                    long lastLevelPost = 0L;
                    long lastStorageCheck = 0L;

                    try {
                        record = service.createAudioRecord();
                        encoder = service.startNewPart();

                        while (true) {
                            LinkedBlockingQueue commands = service.commands;
                            RecorderCommand command;

                            boolean paused = Equality.same(service.state, "paused");
                            // While paused, take blocks until a command arrives, so the loop does
                            // not spin; while recording, poll returns null at once and reading
                            // goes on.
                            if (paused) {
                                command = (RecorderCommand) commands.take();
                            } else {
                                command = (RecorderCommand) commands.poll();
                            }

                            // Pause only takes effect while recording; the loop keeps running.
                            if (Equality.same(command, PauseCommand.INSTANCE)) {
                                // The current part is closed and the recorder released, so a later
                                // resume starts a fresh recorder and a fresh part.
                                if (Equality.same(service.state, "recording")) {
                                    if (record != null) {
                                        record.stop();
                                    }

                                    if (record != null) {
                                        record.release();
                                    }

                                    if (encoder != null) {
                                        record = null;
                                        service.finishPart(encoder);
                                    }

                                    encoder = null;
                                    record = null;
                                    service.state = "paused";
                                    // -90 dB is the same floor the level computation uses for
                                    // silence, so the meter drops to the bottom while paused.
                                    service.levelDb = -90.0;
                                    service.mainHandler.post(new RecordingLoop(service, 1));
                                    service.writeNativeState(null);
                                }
                            } else if (Equality.same(command, ResumeCommand.INSTANCE)) {
                                if (Equality.same(service.state, "paused")) {
                                    record = service.createAudioRecord();
                                    encoder = service.startNewPart();
                                    // The paused time is not counted as silenced time.
                                    lastTick = SystemClock.elapsedRealtime();
                                    service.state = "recording";
                                    service.mainHandler.post(new RecordingLoop(service, 2));
                                    service.writeNativeState(null);
                                }
                            } else if (command instanceof StopCommand) {
                                // A StopCommand ends the loop, and its reason is passed to
                                // stopWithReason in finally.
                                reason = ((StopCommand) command).reason;
                                break;
                            }

                            // Reads only while recording with both a recorder and a part open;
                            // otherwise it goes back to checking commands.
                            if (Equality.same(service.state, "recording") && record != null && encoder != null) {
                                int read = record.read(buffer, 0, chunkSize * 2);

                                // A negative read is an AudioRecord error code; the recorder is
                                // replaced and recording continues into the same part.
                                if (read < 0) {
                                    record.release();
                                    record = service.createAudioRecord();
                                } else if (read != 0) {
                                    encoder.encode(buffer, read);
                                    // Part length comes from encoded samples, not wall time; e.g.
                                    // 96000 samples at 48000 Hz gives 2000 ms.
                                    service.partAudioMs = encoder.totalSamples * 1000 / encoder.sampleRate;
                                    double level = 0.0;

                                    // RMS z probek 16-bit little-endian
                                    for (int index = 0; index + 1 < read; index += 2) {
                                        int low = (buffer[index] & 255);

                                        // The high byte is signed, so shifting it sign-extends,
                                        // while the low byte is masked to 0–255; e.g. low 0x34 and
                                        // high 0x12 give 4660.
                                        double sample = (buffer[index + 1] << 8) | low;
                                        level = level + sample * sample;
                                    }

                                    // The mean square over the samples read, then its root; max(1,
                                    // …) avoids dividing by zero on a one-byte read.
                                    level = level / Math.max(1, read / 2);
                                    level = Math.sqrt(level);
                                    // The level is in dB relative to full scale 32768; an RMS of
                                    // 3276.8 gives -20 dB, and anything under 1 is clamped to -90.
                                    service.levelDb = level < 1.0 ? -90.0 : Math.log10(level / 32768.0) * 20;
                                    long now = SystemClock.elapsedRealtime();
                                    if (service.silenced) {
                                        // While the silenced flag is set, the wall time since the
                                        // previous handled chunk is added to silencedMs.
                                        service.silencedMs = now - lastTick + service.silencedMs;
                                    }

                                    // The level goes out through mode 3 at most once per 80 ms.
                                    if (now - lastLevelPost >= 80L) {
                                        service.mainHandler.post(new RecordingLoop(service, 3));
                                        lastLevelPost = now;
                                    }

                                    // On rollover the full part is closed, a new one starts at
                                    // once, and mode 4 publishes the change.
                                    if (service.partAudioMs >= service.partMaxMs) {
                                        service.finishPart(encoder);
                                        encoder = service.startNewPart();
                                        service.mainHandler.post(new RecordingLoop(service, 4));
                                    }

                                    // Measured on the elapsed-realtime clock from startElapsedMs,
                                    // not on audio length.
                                    if (now - service.startElapsedMs >= service.maxTotalMs) {
                                        reason = "max_duration";
                                        break;
                                    }

                                    // co 30 s sprawdza, czy zostalo co najmniej 80 MB wolnego miejsca
                                    if (now - lastStorageCheck > 30000L) {
                                        File outputDir = service.outputDir;
                                        long available = (new StatFs(outputDir.getPath()).getAvailableBytes());
                                        // 83886080 bytes is 80 × 1024 × 1024.
                                        boolean lowStorage = available < 83886080L;
                                        if (lowStorage) {
                                            reason = "storage";
                                            break;
                                        }

                                        // The check time is updated only after a passing check, so
                                        // the next one comes 30 s later.
                                        lastStorageCheck = now;
                                    }

                                    // Skipped when the loop breaks; otherwise each handled chunk
                                    // moves the mark, so silencedMs grows one chunk at a time.
                                    lastTick = now;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including one from creating the recorder or a part, ends
                        // recording with reason "error" and posts an ErrorReport with code 22.
                        reason = "error";
                        service.mainHandler.post(new ErrorReport(22, e));
                    } finally {
                        if (record != null) {
                            try {
                                // Errors from stop are ignored so release still runs.
                                record.stop();
                            } catch (Exception ignored) {
                            }
                        }

                        if (record != null) {
                            record.release();
                        }

                        if (encoder != null) {
                            service.finishPart(encoder);
                        }

                        // The service executor is shut down and given up to two minutes to finish
                        // its tasks before the service stops with the chosen reason.
                        service.executor.shutdown();
                        service.executor.awaitTermination(2L, unit);
                        service.stopWithReason(reason);
                    }

                    return;
                // Modes 1 and 2 fall out of the switch, so they update the notification as well as
                // publish state.
                case 1:
                case 2:
                    break;
                case 3:
                // Modes 3 and 4 only publish state and leave the notification as it is.
                case 4:
                    service.publishState();
                    return;
                default:
            }

            service.updateNotification();
            service.publishState();
        } catch (Throwable t) {
            // Checked exceptions, such as InterruptedException from take or awaitTermination,
            // leave run unchecked.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
