// Stand-in for an obfuscated library class (R0.i_2) merged into the app's code: only DispatchTask kinds 4-8
// use it, and nothing in the app starts that path, so it holds just the members named there.
package R0;

import android.media.metrics.PlaybackSession;

public class i_2 {
    public PlaybackSession d;
}
