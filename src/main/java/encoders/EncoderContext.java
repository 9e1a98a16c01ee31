package encoders;

import java.io.IOException;

/**
 * The context an object encoder adds its fields to.
 */
public interface EncoderContext {

    EncoderContext add(FieldDescriptor field, Object value) throws IOException;

    EncoderContext addLong(FieldDescriptor field, long value) throws IOException;
}
