package M0;

import androidx.media3.common.util.ParsableByteArray;

/** Consumes one SEI message at its presentation time. */
public interface m_2 {
    void b(long presentationTimeUs, ParsableByteArray seiBuffer);
}
