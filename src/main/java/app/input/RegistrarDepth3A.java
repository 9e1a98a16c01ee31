/*
 * Singleton ChainHandler: initializing the class runs one nested D0_2 call over ReceiverTarget,
 * and throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3A implements ChainHandler {

   public static final RegistrarDepth3A INSTANCE = new RegistrarDepth3A();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, after INSTANCE is created; o wraps FieldTag(1), then r with 2 and 3 alternates
      // with o, and u receives the outermost result.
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
