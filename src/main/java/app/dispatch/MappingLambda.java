package app.dispatch;

import kotlin.jvm.functions.Function1;

import java.util.Locale;

/**
 * The element transforms handed to joinToString; kind picks which one.
 */
public final class MappingLambda implements Function1<Object, CharSequence> {

    public final int kind;

    public MappingLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object value) {
        switch (this.kind) {
            case 4:
            case 8:
            case 25:
                // A digest byte as two lowercase hex digits, e.g. -1 -> "ff".
                return String.format(Locale.ROOT, "%02x", (Byte) value);
            case 17:
                // An editor label (field name, hint or label); a missing one joins as "".
                return value == null ? "" : value.toString();
            default:
                throw new IllegalStateException("Unknown transform kind " + this.kind);
        }
    }
}
