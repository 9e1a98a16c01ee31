/*
 * A singleton ChainHandler whose static block passes D0_2.u four nested D0_2.p calls on
 * PayloadType, separated by D0_2.s with 4, 3 and 2 from the outside in, around FieldMarker(1).
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class DepthFourRegistry implements app.encoding.ChainHandler {
    public static final DepthFourRegistry INSTANCE = new DepthFourRegistry();

    static {
        // Builds the nested field chain, innermost first.
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class,
                D0_2.s(4, D0_2.p(PayloadType.class,
                D0_2.s(3, D0_2.p(PayloadType.class,
                D0_2.s(2, D0_2.p(PayloadType.class, root))))))));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        // Always throws; there is no normal return.
        throw LogFormatter.createException(o);
    }
}
