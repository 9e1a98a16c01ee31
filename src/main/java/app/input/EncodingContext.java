/*
 * Accepts at most one value and forwards it to encoder, cast to ProtoEncoder when kind is 0 and to
 * ProtoWriter otherwise. Each write passes the value along with field and nullable, which callers
 * set beforehand. A second write on the same context throws EncodingException, and booleans are
 * sent as the integers 1 and 0.
 */
package app.input;

import java.io.IOException;

import encoders.EncoderContext;
import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueWriter;
import support.ProtoWriter;

public final class EncodingContext implements ValueWriter {
    // 0 selects ProtoEncoder, any other value selects ProtoWriter.
    public final int kind;
    /**
     * Its runtime type must match kind. If it does not, the cast in each write fails with
     * ClassCastException after written has already been set.
     */
    public final EncoderContext encoder;
    /**
     * The constructor leaves this null, and it is passed unchanged with each value.
     */
    public FieldDescriptor field;
    /**
     * Set by the first write. Nothing here clears it again.
     */
    public boolean written;
    public boolean nullable;

    public EncodingContext(EncoderContext encoder, int kind) {
        this.kind = kind;
        written = false;
        nullable = false;
        this.encoder = encoder;
    }

    @Override
    public ValueWriter writeString(String value) throws IOException {
        if (kind == 0) {
            if (written) {
                throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
            }

            written = true;
            ((ProtoEncoder) encoder).writeString(field, value, nullable);
            return this;
        } else {
            if (written) {
                throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
            }

            written = true;
            ((ProtoWriter) encoder).writeString(field, value, nullable);
            return this;
        }
    }

    @Override
    public ValueWriter writeBoolean(boolean value) throws IOException {
        if (kind == 0) {
            if (written) {
                throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
            }

            written = true;
            ((ProtoEncoder) encoder).writeInt(field, value ? 1 : 0, nullable);
            return this;
        } else {
            if (written) {
                throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
            }

            written = true;
            ((ProtoWriter) encoder).writeInt(field, value ? 1 : 0, nullable);
            return this;
        }
    }
}
