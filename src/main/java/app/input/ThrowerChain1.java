package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class ThrowerChain1 implements ChainHandler {
    public static final ThrowerChain1 INSTANCE;

    static {
        INSTANCE = new ThrowerChain1();
        // Runs once at class load, wrapping FieldTag(1) once.
        D0_2.u(D0_2.o(FieldAnnotation.class, new FieldTag(1)));
    }

    @Override
    public final void handle(Object p1, Object p2) {
        // Always throws the failure built from p1.
        throw LogFormatter.failure(p1);
    }
}
