/*
 * A singleton ChainHandler whose static block passes D0_2.u eleven nested D0_2.p calls on
 * PayloadType, separated by D0_2.s with 11 down to 2 from the outside in, so the numbers rise by
 * one per level above FieldMarker(1).
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class DepthElevenRegistry implements app.encoding.ChainHandler {
    /**
     * Static initializers run in textual order, so INSTANCE already exists when the chain below is
     * built.
     */
    public static final DepthElevenRegistry INSTANCE = new DepthElevenRegistry();

    static {
        // Builds the nested field chain, innermost first.
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class,
                D0_2.s(11, D0_2.p(PayloadType.class,
                D0_2.s(10, D0_2.p(PayloadType.class,
                D0_2.s(9,  D0_2.p(PayloadType.class,
                D0_2.s(8,  D0_2.p(PayloadType.class,
                D0_2.s(7,  D0_2.p(PayloadType.class,
                D0_2.s(6,  D0_2.p(PayloadType.class,
                D0_2.s(5,  D0_2.p(PayloadType.class,
                D0_2.s(4,  D0_2.p(PayloadType.class,
                D0_2.s(3,  D0_2.p(PayloadType.class,
                D0_2.s(2,  D0_2.p(PayloadType.class, root))))))))))))))))))))));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        // Always throws; there is no normal return.
        throw LogFormatter.createException(o);
    }
}
