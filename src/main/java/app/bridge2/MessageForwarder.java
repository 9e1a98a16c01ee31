/*
 * Two-argument function reference that forwards a key and a text string to
 * MusicOverlay.dispatchAction and returns Unit. The reference metadata given to the constructor
 * goes to FunctionReferenceImpl and the extra int is stored here; invoke uses neither.
 */
package app.bridge2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MessageForwarder extends FunctionReferenceImpl implements Function2 {
    // FunctionReferenceImpl has no slot for this int, so it is kept here.
    public final int field;
    
    public MessageForwarder(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int field, final int flags) {
        super(arity, receiver, owner, name, signature, flags);
        this.field = field;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        // Both arguments are cast to String, so a non-string argument throws ClassCastException.
        String key = (String)obj1;
        String t = (String)obj2;
        MusicOverlay.dispatchAction(key, t);
        return Unit.INSTANCE;
    }
}
