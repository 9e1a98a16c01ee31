package support;

import encoders.EncoderContext;
import encoders.EncodingException;
import encoders.FieldDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes fields in the protobuf wire format to a stream, each under its descriptor's tag number.
 * With skipDefault set, an empty string or a zero number writes nothing, as proto3 does.
 */
public class ProtoWriter implements EncoderContext {
    private final OutputStream out;

    public ProtoWriter(OutputStream out) {
        this.out = out;
    }

    public ProtoWriter writeString(FieldDescriptor field, String value, boolean skipDefault)
            throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (skipDefault && bytes.length == 0) {
            return this;
        }
        writeVarint(((long) field.tag << 3) | 2);
        writeVarint(bytes.length);
        out.write(bytes);
        return this;
    }

    public ProtoWriter writeInt(FieldDescriptor field, int value, boolean skipDefault)
            throws IOException {
        return writeLong(field, value, skipDefault);
    }

    public ProtoWriter writeLong(FieldDescriptor field, long value, boolean skipDefault)
            throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        writeVarint((long) field.tag << 3);
        writeVarint(value);
        return this;
    }

    @Override
    public EncoderContext add(FieldDescriptor field, Object value) throws IOException {
        if (value == null) {
            return this;
        } else if (value instanceof String) {
            return writeString(field, (String) value, true);
        } else if (value instanceof Boolean) {
            return writeInt(field, (Boolean) value ? 1 : 0, true);
        } else if (value instanceof Integer) {
            return writeInt(field, (Integer) value, true);
        } else if (value instanceof Long) {
            return writeLong(field, (Long) value, true);
        }
        throw new EncodingException(
                "Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    @Override
    public EncoderContext addLong(FieldDescriptor field, long value) throws IOException {
        return writeLong(field, value, true);
    }

    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
