package app.functions;

import kotlin.jvm.functions.Function0;

/**
 * A Function0 bound to its owner; the kind picks what it makes. Kind 3: the ringtone store of a
 * capability holder (ServiceHolder.holder).
 */
public final class BoundLambda implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public BoundLambda(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return new app.monitor.RingtoneStore(((app.automation.ServiceHolder) owner).getAppContext());
            default:
                throw new IllegalStateException("BoundLambda kind " + kind);
        }
    }
}
