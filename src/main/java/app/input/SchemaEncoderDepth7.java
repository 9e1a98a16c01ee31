/*
 * Provides a shared instance whose handle always throws LogFormatter.unexpectedValue(value) and
 * does not use input. Its static block runs once at class load and builds a single nested
 * expression seven levels deep.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth7 implements ChainHandler {
    public static final SchemaEncoderDepth7 INSTANCE = new SchemaEncoderDepth7();

    // Chain of annotated tags 1 to 7.
    static {
        // The six locals all hold FieldAnnotation.class, and each feeds one inner D0_2.o call.
        // Evaluation starts from FieldTag(1), each D0_2.r call receives the next number from 2 up
        // to 7 with the inner result, and the outermost D0_2.o, built with FieldAnnotation.class
        // directly, is passed to D0_2.u.
        Class<FieldAnnotation> tag1Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag2Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag3Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag4Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag5Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag6Type = FieldAnnotation.class;
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(7,
                D0_2.o(tag6Type,
                D0_2.r(6,
                D0_2.o(tag5Type,
                D0_2.r(5,
                D0_2.o(tag4Type,
                D0_2.r(4,
                D0_2.o(tag3Type,
                D0_2.r(3,
                D0_2.o(tag2Type,
                D0_2.r(2, D0_2.o(tag1Type, new FieldTag(1)))))))))))))));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
