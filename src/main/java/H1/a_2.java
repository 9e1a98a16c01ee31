package H1;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;

import java.util.List;

/** Cues with their timing (media3's CuesWithTiming) under the names the extractor code reads. */
public class a_2 extends CuesWithTiming {
    public final List<Cue> a;
    public final long b;
    public final long c;
    public final long d;

    public a_2(List<Cue> cues, long startTimeUs, long durationUs) {
        super(cues, startTimeUs, durationUs);
        a = this.cues;
        b = this.startTimeUs;
        c = this.durationUs;
        d = this.endTimeUs;
    }
}
