package D2;

import androidx.media3.extractor.TrackOutput;

/** An SEI reader: the outputs its caption tracks go to. */
public class t_2 {
    public TrackOutput[] m;
}
