package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class ThrowerChain2B implements ChainHandler {
    public static final ThrowerChain2B INSTANCE;

    static {
        INSTANCE = new ThrowerChain2B();
        // Runs once at class load, nesting FieldTag(1) inside level 2.
        D0_2.u(D0_2.o(FieldAnnotation.class,
                D0_2.r(2, D0_2.o(FieldAnnotation.class, new FieldTag(1)))));
    }

    @Override
    public final void handle(Object p1, Object p2) {
        // Always throws the failure built from p1.
        throw LogFormatter.failure(p1);
    }
}
