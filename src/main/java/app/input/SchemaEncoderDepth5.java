/*
 * Provides a shared instance whose handle always throws LogFormatter.unexpectedValue(value) and
 * does not use input. Its static block runs once at class load.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth5 implements ChainHandler {
    public static final SchemaEncoderDepth5 INSTANCE = new SchemaEncoderDepth5();

    // Chain of annotated tags 1 to 5.
    static {
        // The four locals all hold FieldAnnotation.class and feed the inner D0_2.o calls. Starting
        // from FieldTag(1), each D0_2.r call receives the next number, 2 through 5, together with
        // the inner result, and the outermost D0_2.o result is passed to D0_2.u.
        Class<FieldAnnotation> tag1Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag2Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag3Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag4Type = FieldAnnotation.class;
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(5,
                D0_2.o(tag4Type,
                D0_2.r(4,
                D0_2.o(tag3Type,
                D0_2.r(3,
                D0_2.o(tag2Type,
                D0_2.r(2, D0_2.o(tag1Type, new FieldTag(1)))))))))));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
