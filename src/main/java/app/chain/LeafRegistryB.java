/*
 * A singleton ChainHandler whose class initialization passes D0_2.u one D0_2.p call on PayloadType
 * around FieldMarker(1); handle always throws LogFormatter's exception for o.
 */
package app.chain;

import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class LeafRegistryB implements app.encoding.ChainHandler {
    public static final LeafRegistryB INSTANCE = new LeafRegistryB();

    static {
        FieldMarker root = new FieldMarker(1);
        D0_2.u(D0_2.p(PayloadType.class, root));
    }

    @Override
    public final void handle(Object o, Object ctx) {
        throw LogFormatter.createException(o);
    }
}
