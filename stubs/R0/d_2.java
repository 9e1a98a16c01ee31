// Stand-in for media3's DefaultAnalyticsCollector under its obfuscated name (R0.d_2): its media
// period queue tracker n and the player q.
package R0;

import androidx.media3.common.Player;

public class d_2 {
    public final I3.i_2 n = new I3.i_2();
    public Player q;
}
