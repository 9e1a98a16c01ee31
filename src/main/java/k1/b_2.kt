package k1

import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.TrackOutput

/** CEA-608/708 caption data written to track outputs: media3's CeaUtil. */
object b_2 {
    /** Consumes SEI messages. */
    @JvmStatic
    fun c(presentationTimeUs: Long, seiBuffer: ParsableByteArray?, outputs: Array<TrackOutput>) =
        CeaUtil.consume(presentationTimeUs, seiBuffer!!, outputs)

    /** Consumes cc_data (MPEG user data). */
    @JvmStatic
    fun d(presentationTimeUs: Long, ccDataBuffer: ParsableByteArray?, outputs: Array<TrackOutput>) =
        CeaUtil.consumeCcData(presentationTimeUs, ccDataBuffer!!, outputs)
}
