// Stand-in for an obfuscated library class (R0.i_2) merged into the app's code: DispatchTask kinds 4-8 and ChannelHandler
// use it, and nothing in the app starts that path, so it holds just the members named there.
package R0;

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
