/*
 * Provides a shared instance whose handle always throws LogFormatter.unexpectedValue(value) and
 * does not use input. At class load, its static block builds one nested expression twelve levels
 * deep and passes the outermost result to D0_2.u.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth12 implements ChainHandler {
    public static final SchemaEncoderDepth12 INSTANCE = new SchemaEncoderDepth12();

    // Chain of annotated tags 1 to 12.
    static {
        // The eleven locals all hold FieldAnnotation.class, and each one feeds a single D0_2.o
        // call in the chain below.
        Class<FieldAnnotation> tag1Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag2Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag3Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag4Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag5Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag6Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag7Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag8Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag9Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag10Type = FieldAnnotation.class;
        Class<FieldAnnotation> tag11Type = FieldAnnotation.class;
        // Evaluation runs from the inside out. FieldTag(1) first goes into D0_2.o with tag1Type.
        // Each D0_2.r call then receives the next number, from 2 up to 12, together with the inner
        // result. The outermost D0_2.o uses FieldAnnotation.class directly.
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(12,
                D0_2.o(tag11Type,
                D0_2.r(11,
                D0_2.o(tag10Type,
                D0_2.r(10,
                D0_2.o(tag9Type,
                D0_2.r(9,
                D0_2.o(tag8Type,
                D0_2.r(8,
                D0_2.o(tag7Type,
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
                D0_2.r(2, D0_2.o(tag1Type, new FieldTag(1)))))))))))))))))))))))));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
