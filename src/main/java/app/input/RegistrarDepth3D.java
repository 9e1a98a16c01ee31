/*
 * Singleton ChainHandler: loading the class runs a single nested D0_2 call over ReceiverTarget,
 * and throwFor never completes normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3D implements ChainHandler {

   public static final RegistrarDepth3D INSTANCE = new RegistrarDepth3D();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Executes once, after INSTANCE exists; o wraps FieldTag(1), then r with 2 and 3 alternates
      // with o, and the outermost result goes to u.
      D0_2.u(D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // Always throws what LogFormatter.wrap builds; extra is unused.
      throw LogFormatter.wrap(value);
   }
}
