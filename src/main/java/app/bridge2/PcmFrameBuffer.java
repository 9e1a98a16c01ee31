/*
 * Queues 16-bit little-endian PCM for playback as chunks of interleaved samples, with frame
 * counters for written, played and read audio. enqueue checks size and backpressure before
 * decoding. consume advances through the head chunk in samples and removes it once fully read.
 */
package app.bridge2;

import java.util.ArrayDeque;

public final class PcmFrameBuffer {
    public final int sampleRate;
    public final int channels;
    public final int frameBytes;
    public final int backpressureLimit;
    public final int jitterFrames;
    public final ArrayDeque chunks;
    public boolean endOfStream;
    public boolean flushed;
    public long writtenFrames;
    public long playedFrames;
    public long readFrames;
    public int readOffset;

    public PcmFrameBuffer(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        if (8000 > sampleRate || sampleRate >= 96001) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Two bytes per sample per channel.
        this.frameBytes = channels * 2;
        // Largest accepted chunk, equal to 100 ms of frames.
        this.jitterFrames = sampleRate / 10;
        // Two seconds less one jitter chunk; 48000 Hz gives 96000 - 4800 = 91200 frames.
        this.backpressureLimit = (sampleRate * 2) - (sampleRate / 10);
        this.chunks = new ArrayDeque();
    }

    public final void enqueue(byte[] data) {
        checkFrame(data);
        // Frames written but not yet played, plus this chunk, must fit the limit; nothing is
        // stored when it throws.
        if ((this.writtenFrames - this.playedFrames) + (data.length / this.frameBytes)
                > this.backpressureLimit) {
            throw new IllegalStateException("PCM_BACKPRESSURE");
        }
        // Little-endian 16-bit samples
        int length = data.length / 2;
        int i = 0;
        short[] samples = new short[length];
        for (int index = 0; index < length; index++) {
            int pos = (index * 2) + i;
            // The high byte keeps its sign and the low byte is masked; bytes 0xFF then 0x7F give
            // 32767.
            samples[index] = (short) ((data[pos + 1] << 8) | (data[pos] & 255));
        }
        this.chunks.addLast(samples);
        // Counted in frames, not bytes or samples.
        this.writtenFrames = (data.length / this.frameBytes) + this.writtenFrames;
    }

    public final void checkFrame(byte[] data) {
        if (data.length == 0 || data.length % this.frameBytes != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Empty, partial-frame or over-jitterFrames chunks are argument errors; a valid size still
        // fails with PCM_EOS once endOfStream is set.
        if (data.length / this.frameBytes <= this.jitterFrames) {
            if (this.endOfStream) {
                throw new IllegalStateException("PCM_EOS");
            }
        } else {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final void consume(int samples) {
        if (samples < 0 || samples % this.channels != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Throws NoSuchElementException when no chunk is queued.
        int length = ((short[]) this.chunks.getFirst()).length;
        int offset = this.readOffset;
        if (samples > length - offset) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The argument counts interleaved samples, so a stereo consume(480) advances 240 frames.
        this.readFrames = (samples / this.channels) + this.readFrames;
        int next = offset + samples;
        this.readOffset = next;
        if (next == ((short[]) this.chunks.getFirst()).length) {
            this.chunks.removeFirst();
            this.readOffset = 0;
        }
    }
}
