package extractor;

import java.io.IOException;

/**
 * Input that can be read ahead without being consumed.
 */
public interface PeekableInput {

    /**
     * Peeks length bytes into target from offset; false when the input ends first and allowEnd
     * is set (otherwise an early end throws EOFException).
     */
    boolean peek(int offset, int length, boolean allowEnd, byte[] target) throws IOException;

    // Moves the peek position on by length bytes without reading them.
    boolean advancePeek(int length, boolean allowEnd) throws IOException;
}
