/*
 * Singleton ChainHandler whose handle always throws LogFormatter.failureFor of its first argument.
 * Its class initializer makes a single, unnested o call.
 */
package app.input;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class DirectThrowingHandler implements ChainHandler {

    public static final DirectThrowingHandler INSTANCE = new DirectThrowingHandler();

    static {
        androidx.fragment.app.D0_2.u(androidx.fragment.app.D0_2.o(ReceiverTarget.class, new ProtobufAnnotationImpl(1)));
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        throw LogFormatter.failureFor(obj);
    }
}
