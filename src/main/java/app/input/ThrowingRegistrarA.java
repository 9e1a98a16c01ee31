/*
 * Singleton ChainHandler whose class initialization makes one D0_2 chain call over nested FieldTag
 * values ending in FieldTagImpl(1), and whose handle always throws.
 */
package app.input;

import androidx.fragment.app.D0_2;
import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class ThrowingRegistrarA implements ChainHandler {
   public static final ThrowingRegistrarA INSTANCE = new ThrowingRegistrarA();

   static {
      // Builds the tagged field chain when the class loads.
      D0_2.u(D0_2.o(FieldTag.class,
            D0_2.r(2, D0_2.o(FieldTag.class, new FieldTagImpl(1)))));
   }

   @Override
   public final void handle(Object value, Object context) {
      // context is never read; what gets thrown is whatever LogFormatter.formatError builds from
      // value.
      throw LogFormatter.formatError(value);
   }
}
