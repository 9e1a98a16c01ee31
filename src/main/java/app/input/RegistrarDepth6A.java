/*
 * Singleton ChainHandler: class initialization runs one nested D0_2 call over ReceiverTarget, and
 * throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth6A implements ChainHandler {

   public static final RegistrarDepth6A INSTANCE = new RegistrarDepth6A();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, after INSTANCE exists; FieldTag(1) sits innermost inside o, then r with 2 up
      // through 6 alternates with o, and u receives the outermost result.
      D0_2.u(D0_2.o(type,
            D0_2.r(6, D0_2.o(type,
            D0_2.r(5, D0_2.o(type,
            D0_2.r(4, D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))))))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Never returns normally; extra is ignored and the throwable comes from
      // LogFormatter.wrap(value).
      throw LogFormatter.wrap(value);
   }
}
