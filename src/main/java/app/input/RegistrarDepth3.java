/*
 * Singleton ChainHandler: initializing the class runs one nested D0_2 call over ReceiverTarget,
 * and throwFor never returns normally.
 */
package app.input;

import app.encoding.ChainHandler;
import androidx.fragment.app.D0_2;
import app.logging.LogFormatter;

public final class RegistrarDepth3 implements ChainHandler {

   public static final RegistrarDepth3 INSTANCE = new RegistrarDepth3();

   static {
      Class<ReceiverTarget> type = ReceiverTarget.class;
      // Runs once, just after INSTANCE is built; FieldTag(1) is wrapped by o, then alternately by
      // r with 2 and 3 and by o again, and the outermost result goes to u.
      D0_2.u(D0_2.o(type,
            D0_2.r(3, D0_2.o(type,
            D0_2.r(2, D0_2.o(type, new FieldTag(1)))))));
   }

   @Override
   public final void handle(Object value, Object extra) {
      // The thrown value comes from LogFormatter.wrap(value); extra is unused.
      throw LogFormatter.wrap(value);
   }
}
