// Stand-in for media3's ExoPlayerImpl under its obfuscated name (Q0.D_2): a Player whose v() is
// getCurrentTimeline().
package Q0;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

public abstract class D_2 implements Player {
    public Timeline v() {
        return getCurrentTimeline();
    }
}
