package R0;

// Merged library code: a name ChannelHandler (and the task classes) use for media-player internals that nothing in the app constructs; only the members they use.
public class i_2 {
    /** The player error waiting to be reported. */
    public J0.J_2 o;
    /** Dropped-frame and underrun totals, added up across reports. */
    public int y;
    public int z;
    /** The kind of data of the last failed load. */
    public int w;
    /** The platform metrics session the events are reported to. */
    public android.media.metrics.PlaybackSession d;
}
