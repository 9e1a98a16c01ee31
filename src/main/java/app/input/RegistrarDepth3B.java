/*
 * Singleton ChainHandler: loading the class makes one nested D0_2 call over ReceiverTarget, and
 * throwFor never completes normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3B implements ChainHandler {

   public static final RegistrarDepth3B INSTANCE = new RegistrarDepth3B();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Executes once, after INSTANCE exists; FieldTag(1) is wrapped by o, then r with 2 and 3
      // alternates with o, and u takes the outermost result.
      D0_2.u(D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Always throws; extra plays no part.
      throw LogFormatter.wrap(value);
   }
}
