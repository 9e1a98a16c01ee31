/*
 * Provides a shared instance whose handle always throws LogFormatter.unexpectedValue(value). At
 * class load, its static block passes FieldAnnotation.class with FieldTag(1) through D0_2.o and
 * then D0_2.u.
 */
package app.input;

import androidx.fragment.app.D0_2;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class SchemaEncoderDepth1 implements ChainHandler {
    public static final SchemaEncoderDepth1 INSTANCE = new SchemaEncoderDepth1();

    // Single annotated tag 1.
    static {
        D0_2.u(D0_2.o(FieldAnnotation.class, new FieldTag(1)));
    }

    @Override
    public void handle(Object value, Object input) {
        throw LogFormatter.unexpectedValue(value);
    }
}
