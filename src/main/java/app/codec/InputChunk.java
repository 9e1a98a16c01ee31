package app.codec;

/**
 * Byte array paired with a mutable read position into it.
 */
public final class InputChunk {

    public final byte[] data;

    public int position;

    public InputChunk(byte[] data) {
        this.data = data;
    }
}
