// Stand-in for media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker under its obfuscated
// name (I3.i_2): the queue l_3, the playing o, reading p and current n period, the period k and the
// timeline the last update saw (x). TaskRunnable kind 14 is its onQueueUpdated.
package I3;

import B3.C_2;
import c1.E_2;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

public final class i_2 {
    public C_2 l_3;
    public E_2 o;
    public E_2 p;
    public E_2 n;
    public Timeline.Period k = new Timeline.Period();
    public Timeline timeline;

    /** The player's current period in the queue: its head, or the playing period when it is empty. */
    public static E_2 j(Player player, C_2 queue, E_2 playing, Timeline.Period period) {
        return queue.isEmpty() ? playing : (E_2) queue.get(0);
    }

    public void x(Timeline timeline) {
        this.timeline = timeline;
    }
}
