/*
 * Singleton ChainHandler whose class initialization performs one nested D0_2 call over
 * ReceiverTarget, while throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3C implements ChainHandler {

   public static final RegistrarDepth3C INSTANCE = new RegistrarDepth3C();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, just after INSTANCE is built; FieldTag(1) is innermost in o, then r with 2 and
      // 3 alternates with o, and u gets the outermost result.
      D0_2.u(D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Never returns normally; extra is ignored.
      throw LogFormatter.wrap(value);
   }
}
