/*
 * Singleton ChainHandler with the same behaviour as DeepChainThrowingHandler: handle always throws
 * LogFormatter.failureFor of its first argument.
 */
package app.input;

import app.encoding.ChainHandler;
import app.logging.LogFormatter;

public final class DeepChainThrowingHandlerAlt implements ChainHandler {

    public static final DeepChainThrowingHandlerAlt INSTANCE = new DeepChainThrowingHandlerAlt();

    static {
        // Runs once at class load, after INSTANCE already exists.
        androidx.fragment.app.D0_2.u(androidx.fragment.app.D0_2.o(ReceiverTarget.class, androidx.fragment.app.D0_2.r(3, androidx.fragment.app.D0_2.o(ReceiverTarget.class, androidx.fragment.app.D0_2.r(2, androidx.fragment.app.D0_2.o(ReceiverTarget.class, new ProtobufAnnotationImpl(1)))))));
    }

    @Override
    public final void handle(Object obj, Object obj2) {
        throw LogFormatter.failureFor(obj);
    }
}
