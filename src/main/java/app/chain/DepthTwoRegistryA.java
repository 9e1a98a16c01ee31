/*
 * A singleton ChainHandler whose class initialization passes D0_2.u two nested D0_2.p calls on
 * PayloadType, joined by D0_2.s(2), around FieldMarker(1).
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class DepthTwoRegistryA implements app.encoding.ChainHandler {
    public static final DepthTwoRegistryA INSTANCE = new DepthTwoRegistryA();

    static {
        // Builds the nested field chain, innermost first.
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class,
                D0_2.s(2, D0_2.p(PayloadType.class, root))));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        // Never returns; it always throws LogFormatter's exception for o.
        throw LogFormatter.createException(o);
    }
}
