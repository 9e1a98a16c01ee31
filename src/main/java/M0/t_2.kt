package M0

/** The byte buffer an SEI message comes in: media3's ParsableByteArray. */
typealias t_2 = androidx.media3.common.util.ParsableByteArray
