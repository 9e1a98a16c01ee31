/*
 * A singleton ChainHandler whose static block passes D0_2.u five nested D0_2.p calls on
 * PayloadType, separated by D0_2.s with 5, 4, 3 and 2 from the outside in, around FieldMarker(1).
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class DepthFiveRegistry implements app.encoding.ChainHandler {
    public static final DepthFiveRegistry INSTANCE = new DepthFiveRegistry();

    static {
        // Builds the nested field chain, innermost first.
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class,
                D0_2.s(5, D0_2.p(PayloadType.class,
                D0_2.s(4, D0_2.p(PayloadType.class,
                D0_2.s(3, D0_2.p(PayloadType.class,
                D0_2.s(2, D0_2.p(PayloadType.class, root))))))))));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        // Always throws the exception LogFormatter builds from o.
        throw LogFormatter.createException(o);
    }
}
