/*
 * Singleton ChainHandler whose static block makes one D0_2 chain call over FieldTag values nested
 * through D0_2.r with 5, 4, 3 and 2, from the outside in, ending in FieldTagImpl(1). Its handle
 * always throws.
 */
package app.input;

import androidx.fragment.app.D0_2;
import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class ThrowingRegistrarF implements ChainHandler {
   public static final ThrowingRegistrarF INSTANCE = new ThrowingRegistrarF();

   static {
      // Builds the tagged field chain when the class loads.
      D0_2.u(D0_2.o(FieldTag.class,
            D0_2.r(5,
            D0_2.o(FieldTag.class,
            D0_2.r(4,
            D0_2.o(FieldTag.class,
            D0_2.r(3,
            D0_2.o(FieldTag.class,
            D0_2.r(2, D0_2.o(FieldTag.class, new FieldTagImpl(1)))))))))));
   }

   @Override
   public final void handle(Object value, Object context) {
      // context is ignored; the thrown object is whatever LogFormatter.formatError builds from
      // value.
      throw LogFormatter.formatError(value);
   }
}
