/*
 * Provides a shared instance whose handle always throws LogFormatter.unexpectedValue(value). At
 * class load, FieldTag(1) goes through D0_2.o with tag1Type, then through D0_2.r with 2, and the
 * outer D0_2.o result is passed to D0_2.u.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth2 implements ChainHandler {
    public static final SchemaEncoderDepth2 INSTANCE = new SchemaEncoderDepth2();

    // Chain of annotated tags 1 to 2.
    static {
        Class<FieldAnnotation> tag1Type = FieldAnnotation.class;
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(2, D0_2.o(tag1Type, new FieldTag(1)))));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
