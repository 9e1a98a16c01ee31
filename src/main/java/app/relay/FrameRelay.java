package app.relay;

import app.screen.dispatch.Dispatcher;

/**
 * Where an encoding session sends what it produces: streamed bytes go through target's dispatcher,
 * a failure to onEncoderFailure.
 */
public abstract class FrameRelay {
    public final Target target;

    public FrameRelay(Target target) {
        this.target = target;
    }

    public abstract void onEncoderFailure(Exception e);

    /** The recording a relay belongs to. */
    public static final class Target {
        public final Dispatcher dispatcher;

        public Target(Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }
    }
}
