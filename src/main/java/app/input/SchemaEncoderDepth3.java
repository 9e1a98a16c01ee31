/*
 * Provides a shared instance whose handle throws LogFormatter.unexpectedValue(value) for any value
 * and does not use input.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth3 implements ChainHandler {
    public static final SchemaEncoderDepth3 INSTANCE = new SchemaEncoderDepth3();

    // Chain of annotated tags 1 to 3.
    static {
        // The static block runs once at class load. tag1Type and tag2Type both hold
        // FieldAnnotation.class and feed the inner D0_2.o calls, while 2 and 3 go to the D0_2.r
        // calls.
        Class<FieldAnnotation> tag1Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag2Type = FieldAnnotation.class;
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(3,
                D0_2.o(tag2Type,
                D0_2.r(2, D0_2.o(tag1Type, new FieldTag(1)))))));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
