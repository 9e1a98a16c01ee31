package app.callbacks;

import app.bridge3.TogetherPlayChannelHandler;
import kotlin.jvm.functions.Function0;

/** A deferred load picked by kind; kind 5 lists the launchable apps (without query or system apps). */
public final class ResultCallback implements Function0 {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 5:
                return ((TogetherPlayChannelHandler) owner).queryLaunchableApps(null, false);
            default:
                throw new IllegalStateException("ResultCallback kind " + kind);
        }
    }
}
