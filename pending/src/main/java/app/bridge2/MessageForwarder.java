package app.bridge2;

public final class MessageForwarder extends D5.h implements C5.p_2 {
    
    public MessageForwarder(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int field, final int flags) {
        super(arity, receiver, owner, name, signature, field, flags);
    }

    @Override
    public final Object h(Object obj1, Object obj2) {
        // Both arguments are cast to String, so any other type throws ClassCastException before
        // dispatch.
        String key = (String)obj1;
        String t = (String)obj2;
        MusicOverlay.dispatchAction(key, t);
        return o5.g_2.a;
    }
}
