/*
 * Singleton ChainHandler whose class initialization runs one deeply nested D0_2 call over
 * ReceiverTarget, while throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth7 implements ChainHandler {

   public static final RegistrarDepth7 INSTANCE = new RegistrarDepth7();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, right after INSTANCE is constructed; FieldTag(1) is wrapped by o, then
      // alternately by r with 2 up through 7 and by o again, and the outermost result goes to u.
      D0_2.u(D0_2.o(type,
            D0_2.r(7, D0_2.o(type,
            D0_2.r(6, D0_2.o(type,
            D0_2.r(5, D0_2.o(type,
            D0_2.r(4, D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))))))))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Never returns normally; the throwable comes from LogFormatter.wrap(value) and extra is
      // ignored.
      throw LogFormatter.wrap(value);
   }
}
