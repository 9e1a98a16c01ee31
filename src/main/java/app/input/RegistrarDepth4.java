/*
 * Singleton ChainHandler whose class initialization runs a single nested D0_2 call over
 * ReceiverTarget, while throwFor never returns normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth4 implements ChainHandler {

   public static final RegistrarDepth4 INSTANCE = new RegistrarDepth4();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, right after INSTANCE is built; FieldTag(1) sits innermost in o, then r with 2
      // through 4 alternates with o, and the outermost result goes to u.
      D0_2.u(D0_2.o(type,
            D0_2.r(4, D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Throws what LogFormatter.wrap makes of value; extra is unused.
      throw LogFormatter.wrap(value);
   }
}
