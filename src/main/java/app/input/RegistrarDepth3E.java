/*
 * Singleton ChainHandler whose class initialization makes one nested D0_2 call over
 * ReceiverTarget, while throwFor never returns normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3E implements ChainHandler {

   public static final RegistrarDepth3E INSTANCE = new RegistrarDepth3E();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, after INSTANCE is created; FieldTag(1) sits innermost in o, then r with 2 and 3
      // alternates with o, and u receives the outermost result.
      D0_2.u(D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Throws LogFormatter.wrap(value); extra plays no part.
      throw LogFormatter.wrap(value);
   }
}
