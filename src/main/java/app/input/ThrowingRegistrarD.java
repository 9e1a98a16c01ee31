/*
 * Singleton ChainHandler that makes one D0_2 chain call over a two-level FieldTag nesting when its
 * class loads; every handle call throws.
 */
package app.input;

import androidx.fragment.app.D0_2;
import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class ThrowingRegistrarD implements ChainHandler {
   public static final ThrowingRegistrarD INSTANCE = new ThrowingRegistrarD();

   static {
      // Builds the tagged field chain when the class loads.
      D0_2.u(D0_2.o(FieldTag.class,
            D0_2.r(2, D0_2.o(FieldTag.class, new FieldTagImpl(1)))));
   }

   @Override
   public final void handle(Object value, Object context) {
      // context is ignored; what gets thrown is whatever LogFormatter.formatError returns for
      // value.
      throw LogFormatter.formatError(value);
   }
}
