package buffer;

/**
 * A reusable byte buffer read big-endian from its start.
 */
public final class ScratchBuffer {
    public byte[] data;
    private int position;
    private int limit;

    public ScratchBuffer(int capacity) {
        this.data = new byte[capacity];
    }

    // Makes the first limit bytes readable again from position 0, growing the array if needed.
    public void reset(int limit) {
        if (data.length < limit) {
            data = new byte[limit];
        }
        this.limit = limit;
        this.position = 0;
    }

    public int readInt() {
        if (position + 4 > limit) {
            throw new IndexOutOfBoundsException();
        }
        int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
                | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    // A 64-bit size; one that does not fit a signed long cannot be handled.
    public long readUnsignedLong() {
        long value = (readUnsignedInt() << 32) | readUnsignedInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }
}
