/*
 * Singleton ChainHandler: loading the class performs a single nested D0_2 call over
 * ReceiverTarget, and throwFor never completes normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth6B implements ChainHandler {

   public static final RegistrarDepth6B INSTANCE = new RegistrarDepth6B();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Executes once, after INSTANCE is created; o wraps FieldTag(1), then r with 2 through 6
      // alternates with o, and u gets the outermost result.
      D0_2.u(D0_2.o(type,
            D0_2.r(6, D0_2.o(type,
            D0_2.r(5, D0_2.o(type,
            D0_2.r(4, D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))))))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Always throws what LogFormatter.wrap builds from value; extra plays no part.
      throw LogFormatter.wrap(value);
   }
}
