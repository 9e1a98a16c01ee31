package s3;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CueEncoder;

import java.util.List;

/** Encodes cues with media3's CueEncoder. */
public final class v {
    private v() {
    }

    public static byte[] i(List<Cue> cues, long durationUs) {
        return new CueEncoder().encode(cues, durationUs);
    }
}
