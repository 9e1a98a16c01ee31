/*
 * Writes a single JSON string or boolean through a ValueWriter. The two shared instances are what
 * JsonEncoderBuilder registers for String and Boolean.
 */
package app.json;

import encoders.ValueEncoder;
import encoders.ValueWriter;

import java.io.IOException;

public final class PrimitiveValueEncoder implements ValueEncoder {

    public static final PrimitiveValueEncoder STRING_ENCODER    = new PrimitiveValueEncoder(0);
    public static final PrimitiveValueEncoder BOOLEAN_ENCODER   = new PrimitiveValueEncoder(1);

    // 0 writes strings, any other value writes booleans.
    public final int type;
    public PrimitiveValueEncoder(int type) {
        super();
        this.type = type;
    }
    @Override
    public void encode(final Object instance, final Object valueWriter) throws IOException {
        switch(type){
            case 0:
                JsonEncoderBuilder.DATE_ENCODER.getClass();
                ((ValueWriter) valueWriter).writeString((String) instance);
                return;
            default:
                JsonEncoderBuilder.DATE_ENCODER.getClass();
                ((ValueWriter) valueWriter).writeBoolean((Boolean) instance);
        }
    }
}
