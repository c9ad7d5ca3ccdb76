/*
 * Encodes mono 16-bit PCM into AAC-LC with an Android MediaCodec encoder and appends each encoded
 * frame, prefixed with a 7-byte ADTS header, to a file. The constructor configures and starts the
 * codec. encode is then called with PCM chunks; it fills input buffers and drains ready output as
 * it goes. finish queues end-of-stream, drains the rest, releases the codec and closes the stream,
 * so it ends the object's use. totalSamples is the running count of queued samples and drives both
 * presentation timestamps and the returned duration.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// AacEncoder hermetyzuje MediaCodec do enkodowania AAC
// oraz doklada naglowki ADTS i zapisuje sekwencyjnie do pliku.
public final class AacEncoder {
    /**
     * Started in the constructor and released in finish.
     */
    public final MediaCodec codec;
    public final BufferedOutputStream outputStream;
    public final MediaCodec.BufferInfo bufferInfo;
    /**
     * A single 7-byte array is reused for every frame; drainEncoder overwrites all seven bytes
     * before each write.
     */
    public final byte[] adtsHeader;
    public final int sampleRate;
    /**
     * Count of mono 16-bit samples queued so far, i.e. bytes queued divided by two; it is also
     * read from outside to compute a part's length in milliseconds.
     */
    public long totalSamples;

    public AacEncoder(File outputFile, int sampleRate, int bitrate) {
        try {
            this.sampleRate = sampleRate;
            String mime = MediaFormat.MIMETYPE_AUDIO_AAC;
            MediaCodec encoder = MediaCodec.createEncoderByType(mime);
            this.codec = encoder;
            // Opened in append mode, so an existing file keeps its content and new frames follow
            // it; the 64 KiB buffer batches the many small frame writes.
            this.outputStream = new BufferedOutputStream(new FileOutputStream(outputFile, true), 65536);
            this.bufferInfo = new MediaCodec.BufferInfo();
            this.adtsHeader = new byte[7];
            // One channel, which the sample counting in encode relies on (two bytes per sample).
            MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException e) {
            // An IOException from creating the codec or opening the file is rethrown unchecked, so
            // the constructor declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    //Koduje dane do enkodera i zapisuje wyjscie do pliku AAC.
    public void encode(byte[] data, int length) {
        try {
            int offset = 0;
            // Loops until every byte of the chunk is queued; a chunk larger than one input buffer
            // is split across several buffers.
            while (offset < length) {
                int inputIndex = this.codec.dequeueInputBuffer(10000L);
                if (inputIndex < 0) {
                    // If no input buffer frees up within 10 ms, a non-blocking drain lets the
                    // codec release buffers, and the loop retries with offset unchanged.
                    drainEncoder(false);
                } else {
                    ByteBuffer inputBuffer = this.codec.getInputBuffer(inputIndex);
                    if (inputBuffer != null) {
                        ((Buffer) inputBuffer).clear();
                        // Takes as much as fits and clears the lowest bit, so a 16-bit sample is
                        // never split; e.g. 16384 bytes of room and 3201 bytes left gives 3200.
                        int toWrite = Math.min(inputBuffer.remaining(), length - offset) & -2;
                        inputBuffer.put(data, offset, toWrite);
                        // The timestamp is taken before totalSamples grows, so it marks this
                        // buffer's first sample; e.g. 4800 samples already queued at 48000 Hz
                        // gives 100000 µs.
                        long presentationTimeUs = (this.totalSamples * 1000000L) / this.sampleRate;
                        this.totalSamples += toWrite / 2;
                        this.codec.queueInputBuffer(inputIndex, 0, toWrite, presentationTimeUs, 0);
                        offset += toWrite;
                    }
                }
            }
            // Writes whatever frames are ready without waiting, and the flush pushes them from the
            // buffer to the file after every chunk.
            drainEncoder(false);
            this.outputStream.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    //Konczy kodowanie i zwraca czas trwania w milisekundach.
    public long finish() {
        try {
            try {
                int inputIndex;
                int i = 0;
                // Up to 50 attempts of 10 ms each to get an input buffer for end-of-stream,
                // draining output between attempts to free one.
                do {
                    inputIndex = this.codec.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        break;
                    }
                    drainEncoder(false);
                    i++;
                } while (i < 50);
                // If no buffer came free, end-of-stream is never queued and the blocking final
                // drain is skipped.
                if (inputIndex >= 0) {
                    long presentationTimeUs = (this.totalSamples * 1000000L) / this.sampleRate;
                    // The end-of-stream flag goes on an empty buffer.
                    this.codec.queueInputBuffer(inputIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drainEncoder(true);
                }
            } catch (Exception e) {
                // blad przy zamykaniu strumienia nie wstrzymuje zwolnienia kodeka
            } catch (Throwable t) {
                // For a throwable that is not an Exception, the codec and stream are still
                // released before it is rethrown.
                try {
                    this.codec.stop();
                } catch (Exception e) {
                }
                this.codec.release();
                this.outputStream.flush();
                this.outputStream.close();
                throw t;
            }
            // Reached on success or after a swallowed Exception; errors from stop are ignored so
            // release and close still run.
            try {
                this.codec.stop();
            } catch (Exception e) {
            }
            this.codec.release();
            this.outputStream.flush();
            this.outputStream.close();
            // Duration comes from queued samples, not wall time; e.g. 96000 samples at 48000 Hz
            // returns 2000.
            return (this.totalSamples * 1000) / this.sampleRate;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * With endOfStream false it returns at the first empty poll. With true it waits 10 ms per poll
     * and returns after 100 empty polls in total, or once the end-of-stream buffer is seen. Other
     * negative status codes, such as a format change, are ignored and polling continues.
     */
    public void drainEncoder(boolean endOfStream) throws IOException {
        int timeoutUs = endOfStream ? 10000 : 0;
        int maxRetries = 100;
        int noOutputCount = 0;
        while (true) {
            int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, timeoutUs);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                int i = noOutputCount + 1;
                if (!endOfStream || i > maxRetries) {
                    return;
                } else {
                    noOutputCount = i;
                }
            } else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = this.codec.getOutputBuffer(outputIndex);
                // Codec-config buffers carry no audio and are released without being written.
                boolean isCodecConfig = (this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (outputBuffer != null && !isCodecConfig) {
                    int dataSize = this.bufferInfo.size;
                    if (dataSize > 0) {
                        // The ADTS frame length counts the 7 header bytes plus the payload.
                        int frameSize = dataSize + 7;
                        int sfIndex = -1;
                        // Maps the sample rate to its ADTS sampling-frequency index, which the
                        // shift below places into byte 2.
                        switch (this.sampleRate) {
                            case 8000:
                                sfIndex = 11;
                                break;
                            case 11025:
                                sfIndex = 10;
                                break;
                            case 12000:
                                sfIndex = 9;
                                break;
                            case 16000:
                                sfIndex = 8;
                                break;
                            case 22050:
                                sfIndex = 7;
                                break;
                            case 24000:
                                sfIndex = 6;
                                break;
                            case 32000:
                                sfIndex = 5;
                                break;
                            case 44100:
                                sfIndex = 4;
                                break;
                            case 48000:
                                sfIndex = 3;
                                break;
                            case 64000:
                                sfIndex = 2;
                                break;
                            case 88200:
                                sfIndex = 1;
                                break;
                            case 96000:
                                sfIndex = 0;
                                break;
                            default:
                                // An unsupported rate logs a warning and leaves the drain at once,
                                // so nothing is written for this frame.
                                log.Logger.warn("Nieobslugiwana czestotliwosc " + this.sampleRate);
                                return;
                        }
                        byte[] header = this.adtsHeader;
                        header[0] = -1;
                        header[1] = -15;
                        header[2] = (byte) ((sfIndex << 2) + 64);
                        // The frame length is spread over three bytes: the bits from 11 up go into
                        // byte 3, bits 3 to 10 into byte 4, and bits 0 to 2 into the top of byte
                        // 5. E.g. a 200-byte payload gives frameSize 207, so byte 3 gets 64, byte
                        // 4 gets 25, and byte 5 gets (7 << 5) + 31 = 255.
                        header[3] = (byte) (64 + (frameSize >> 11));
                        header[4] = (byte) ((frameSize & 2047) >> 3);
                        header[5] = (byte) (((frameSize & 7) << 5) + 31);
                        header[6] = -4;
                        this.outputStream.write(header);
                        byte[] encodedBuffer = new byte[bufferInfo.size];
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        outputBuffer.get(encodedBuffer, 0, bufferInfo.size);
                        this.outputStream.write(encodedBuffer);
                    }
                }
                // Every dequeued output buffer is released, including config and empty ones, so
                // the codec can reuse it.
                this.codec.releaseOutputBuffer(outputIndex, false);
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Rethrows any Throwable without a checked-exception declaration, because the cast to T is
     * erased; the RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
