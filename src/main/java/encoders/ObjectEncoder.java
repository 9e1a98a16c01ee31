package encoders;

import java.io.IOException;

/**
 * Encodes an object by adding its fields to an EncoderContext.
 */
public interface ObjectEncoder {

    void encode(Object value, Object context) throws IOException;
}
