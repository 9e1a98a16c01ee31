/*
 * A singleton ChainHandler whose static block passes D0_2.u three nested D0_2.p calls on
 * PayloadType, joined by D0_2.s with 3 then 2 from the outside in, around FieldMarker(1).
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class DepthThreeRegistryC implements app.encoding.ChainHandler {
    public static final DepthThreeRegistryC INSTANCE = new DepthThreeRegistryC();

    static {
        // Builds the nested field chain, innermost first.
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class,
                D0_2.s(3, D0_2.p(PayloadType.class,
                D0_2.s(2, D0_2.p(PayloadType.class, root))))));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        // Always throws the exception LogFormatter builds from o; no normal return.
        throw LogFormatter.createException(o);
    }
}
