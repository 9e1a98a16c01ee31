package k1

/** An output a track's samples are written to: media3's TrackOutput. */
typealias G_2 = androidx.media3.extractor.TrackOutput
