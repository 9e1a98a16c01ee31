/*
 * Singleton ChainHandler: class initialization runs one nested D0_2 call over ReceiverTarget, and
 * throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth4A implements ChainHandler {

   public static final RegistrarDepth4A INSTANCE = new RegistrarDepth4A();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, after INSTANCE is constructed; o wraps FieldTag(1), then r with 2 through 4
      // alternates with o, and the outermost result is passed to u.
      D0_2.u(D0_2.o(type,
            D0_2.r(4, D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Never returns normally; the throwable comes from LogFormatter.wrap(value).
      throw LogFormatter.wrap(value);
   }
}
