package app.events;

import app.relay.FrameRelay;

/** What AudioEncoderFactory hands to the encoders it builds: the relay of their output. */
public abstract class EncoderListener extends FrameRelay {
    public EncoderListener(Target target) {
        super(target);
    }
}
