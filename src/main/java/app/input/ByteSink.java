package app.input;

import java.io.IOException;

public abstract class ByteSink {
    /**
     * Writes length bytes from data starting at offset. Failures surface as IOException.
     */
    public abstract void write(byte[] data, int offset, int length) throws IOException;
}
