/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec and reduces the
 * decoded PCM to 256 peak levels, one per equal slice of the track's duration. extractPeaks feeds
 * compressed samples in and drains decoded buffers out in one loop. It passes each output buffer
 * to collectPeaks, which raises the peak of the time bin that each sample falls in. Levels are
 * absolute amplitudes in 0 to 1, and decoding must finish within 20 seconds of elapsed time or the
 * call throws.
 */
package app.bridge2;

public abstract class WaveformExtractor {
    public static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();

    public static void collectPeaks(android.media.MediaCodec codec, int outputIndex, android.media.MediaCodec.BufferInfo info, android.media.MediaFormat format, long durationUs, double[] peaks) {
        java.nio.ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
        if (outputBuffer == null) return;

        // Samples are read little-endian. Position and limit then restrict reading to this
        // buffer's valid bytes, so an empty buffer, such as a bare end-of-stream one, adds
        // nothing.
        java.nio.ByteBuffer bb = outputBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (bb == null || info.size <= 0) return;

        bb.position(info.offset);
        bb.limit(info.offset + info.size);

        // format comes from the caller. When it has no pcm-encoding key, 16-bit samples are
        // assumed.
        int channelCount = format.getInteger("channel-count");
        int sampleRate = format.getInteger("sample-rate");
        // Check if it's float format
        boolean isFloat = format.containsKey("pcm-encoding") && format.getInteger("pcm-encoding") == android.media.AudioFormat.ENCODING_PCM_FLOAT;
        int bytesPerSample = isFloat ? 4 : 2;

        long sampleIdx = 0;
        while (bb.remaining() >= bytesPerSample) {
            double sample;
            if (isFloat) {
                sample = Math.abs(bb.getFloat());
            } else {
                // Dividing by 32768 maps 16-bit values into 0 to 1, and 1.0 is reached only at
                // -32768.
                sample = Math.abs(bb.getShort()) / 32768.0;
            }
            // sampleIdx counts interleaved samples across all channels, so dividing by
            // channelCount first gives the frame. Example: stereo at 44100 Hz with sampleIdx 88200
            // is frame 44100, which is 1,000,000 us after the buffer's start.
            long microsInSample = (sampleIdx / channelCount) * 1_000_000L / sampleRate;
            long absMicros = info.presentationTimeUs + microsInSample;
            // Example: that sample at 1,000,000 us in a 10,000,000 us track gives 1,000,000 * 256
            // / 10,000,000 = 25.6, which truncates to bin 25. Times at or past the end are clamped
            // to the last bin.
            int bin = (int) (absMicros * peaks.length / durationUs);
            bin = kotlin.ranges.RangesKt.coerceIn(bin, 0, peaks.length - 1);
            
            if (Math.abs(sample) <= Double.MAX_VALUE) { // isFinite
                // Only finite samples count. Float samples above 1.0 are capped at 1.0, and each
                // bin keeps its largest value.
                peaks[bin] = Math.max(peaks[bin], Math.min(sample, 1.0));
            }
            sampleIdx++;
        }
    }

    public static java.util.ArrayList<Double> extractPeaks(java.io.File file) throws java.io.IOException {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        android.media.MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            // Find audio track
            int trackIndex = -1;
            android.media.MediaFormat format = null;

            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && kotlin.text.StringsKt.startsWith(mime, "audio/", false)) {
                    trackIndex = i;
                    format = f;
                    break;
                }
            }

            if (trackIndex < 0 || format == null) {
                throw new java.util.NoSuchElementException("Collection contains no element matching the predicate.");
            }

            long durationUs = format.getLong(android.media.MediaFormat.KEY_DURATION);
            // Duration must be positive and at most 600,000,000 us, which is ten minutes. A zero
            // duration would also break the bin division in collectPeaks.
            if (durationUs <= 0 || durationUs > 600_000_000L) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            // Selecting the track makes readSampleData return only this track's samples.
            extractor.selectTrack(trackIndex);
            
            String mime = format.getString(android.media.MediaFormat.KEY_MIME);
            kotlin.jvm.internal.Intrinsics.checkNotNull(mime);

            codec = android.media.MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();

            int targetBins = 256;
            double[] peaks = new double[targetBins];

            android.media.MediaCodec.BufferInfo bufferInfo = new android.media.MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;

            // elapsedRealtime is monotonic, so wall-clock changes do not affect the deadline.
            long deadlineMs = android.os.SystemClock.elapsedRealtime() + 20000;

            while (!outputDone) {
                if (android.os.SystemClock.elapsedRealtime() >= deadlineMs) {
                    throw new IllegalStateException("Check failed.");
                }

                if (!inputDone) {
                    int inputBufIndex = codec.dequeueInputBuffer(10000L);
                    if (inputBufIndex >= 0) {
                        java.nio.ByteBuffer buf = codec.getInputBuffer(inputBufIndex);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(buf);
                        int sampleSize = extractor.readSampleData(buf, 0);
                        // A negative size means the extractor has no more samples. An empty buffer
                        // flagged end-of-stream then tells the decoder to finish, and input stops.
                        if (sampleSize >= 0) {
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        } else {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }

                int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (outputBufIndex == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's output format replaces the track format, so collectPeaks reads
                    // the decoded channel count, sample rate and encoding.
                    format = codec.getOutputFormat();
                }
                if (outputBufIndex >= 0) {
                    try {
                        collectPeaks(codec, outputBufIndex, bufferInfo, format, durationUs, peaks);
                    } finally {
                        codec.releaseOutputBuffer(outputBufIndex, false);
                    }
                    if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }

            java.util.ArrayList<Double> resultList = new java.util.ArrayList<Double>(peaks.length);
            for (double p : peaks) resultList.add(p);
            return resultList;

        } finally {
            // A failing stop is ignored, so the codec and the extractor are still released.
            try { if (codec != null) codec.stop(); } catch (Exception ignored) {}
            if (codec != null) codec.release();
            extractor.release();
        }
    }

}
