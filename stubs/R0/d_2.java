// Stand-in for media3's DefaultAnalyticsCollector under its obfuscated name (R0.d_2): its media
// period queue tracker n and the player q. DispatchTask kinds 9 and 23 (merged library code nothing
// in the app starts) also call K (the event time of a period) and N (send an event), whose library
// code is not in this tree.
package R0;

import androidx.media3.common.Player;

public class d_2 {
    public final I3.i_2 n = new I3.i_2();
    public Player q;

    public a_2 K(c1.E_2 periodId) {
        throw new UnsupportedOperationException("library code not in this tree");
    }

    public void N(a_2 eventTime, int eventId, Object event) {
        throw new UnsupportedOperationException("library code not in this tree");
    }
}
