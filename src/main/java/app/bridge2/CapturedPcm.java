package app.bridge2;

/**
 * One chunk of captured microphone PCM (16-bit mono) and the clock reading, in nanoseconds of the
 * FrameQueue clock, when it was read.
 */
public final class CapturedPcm {
    public final long capturedAtMs;
    public final byte[] bytes;

    public CapturedPcm(long capturedAtMs, byte[] bytes) {
        this.capturedAtMs = capturedAtMs;
        this.bytes = bytes;
    }
}
