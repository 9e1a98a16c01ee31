/*
 * Singleton ChainHandler whose class initialization makes one D0_2 call on ReceiverTarget and
 * FieldTag(1), with no r levels, while throwFor always throws.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth1 implements ChainHandler {

   public static final RegistrarDepth1 INSTANCE = new RegistrarDepth1();

   static {
      // Runs once, when the class initializes, after INSTANCE exists.
      D0_2.u(D0_2.o(ReceiverTarget.class, new FieldTag(1)));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Never returns normally; extra is ignored.
      throw LogFormatter.wrap(value);
   }
}
