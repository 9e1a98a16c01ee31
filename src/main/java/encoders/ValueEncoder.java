package encoders;

import java.io.IOException;

/**
 * Encodes a value as one bare value on a ValueWriter.
 */
public interface ValueEncoder {

    void encode(Object value, Object writer) throws IOException;
}
