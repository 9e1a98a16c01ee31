package Q0;

// Merged library code: a name ChannelHandler (and the task classes) use for media-player internals that nothing in the app constructs; only the members they use.
public class ExoPlayerImpl {
    /** The current media metadata. */
    public J0.E_2 Q;
}
