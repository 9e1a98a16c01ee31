/*
 * Decodes the first audio/mpeg track of a file into 16-bit PCM through MediaCodec and hands it out
 * in caller-sized chunks. The constructor pumps until the output format is known, so rate and
 * channel count are ready once it returns. Each pump queues at most one compressed sample and
 * takes one output buffer only when no decoded bytes are pending; readPcm copies from that buffer
 * until it is drained and released. staleCheck is polled before work, turning a stale session into
 * PCM_STALE.
 */
package app.bridge2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaCodecPcmSource implements PcmSource {
    public final Function0 staleCheck;
    public final android.media.MediaExtractor extractor;
    public final android.media.MediaCodec.BufferInfo bufferInfo;
    public MediaCodec codec;
    public int sampleRate;
    public int channelCount;
    public boolean endOfInput;
    public boolean formatKnown;
    public boolean outputEnded;
    /**
     * Index of the output buffer being drained, or -1 when none is held; outputOffset and
     * remainingBytes track its undelivered part.
     */
    public int outputIndex;
    public int outputOffset;
    public int remainingBytes;

    public MediaCodecPcmSource(String path, Function0 staleCheck) throws IOException {
        this.staleCheck = staleCheck;
        this.extractor = new MediaExtractor();
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.outputIndex = -1;
        try {
            extractor.setDataSource(path);
            int trackIndex = -1;
            // The first track whose mime is audio/mpeg is used; files without one fail with
            // PCM_FILE_UNSUPPORTED.
            for (int index : RangesKt.until(0, extractor.getTrackCount())) {
                MediaFormat format = extractor.getTrackFormat(index);
                if (Intrinsics.areEqual(format.getString("mime"), "audio/mpeg")) { trackIndex = index; break; }
            }
            if (trackIndex < 0) throw new IllegalStateException("PCM_FILE_UNSUPPORTED");
            extractor.selectTrack(trackIndex);
            MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
            // The value 2 is AudioFormat.ENCODING_PCM_16BIT, requesting the 16-bit output
            // applyFormat insists on.
            inputFormat.setInteger("pcm-encoding", 2);
            MediaCodec decoder = MediaCodec.createDecoderByType("audio/mpeg");
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();
            codec = decoder;
            // Decode until the output format is known, giving up after one second.
            long deadline = System.nanoTime() + 1_000_000_000L;
            while (!formatKnown) {
                if ((Boolean) staleCheck.invoke()) throw new IllegalStateException("PCM_STALE");
                if (System.nanoTime() >= deadline) throw new IllegalStateException("PCM_DECODE_TIMEOUT");
                // Each pass waits at most 1 ms for output, so staleCheck and the deadline are
                // rechecked about every millisecond.
                pump(1000);
            }
        } catch (Exception exception) {
            // Any failure, including the stale and timeout checks, releases codec and extractor
            // before rethrowing.
            close();
            throw exception;
        }
    }

    @Override
    public int getSampleRate() { return sampleRate; }

    @Override
    public int getChannelCount() { return channelCount; }

    @Override
    public byte[] readPcm(int maxBytes) {
        if ((Boolean) staleCheck.invoke()) throw new IllegalStateException("PCM_STALE");
        // pump(0) never blocks, so null only means no decoded bytes are ready yet; isFinished
        // tells end of stream apart from that.
        pump(0);
        if (remainingBytes == 0) return null;
        int bytes = Math.min(maxBytes, remainingBytes);
        ByteBuffer source = codec.getOutputBuffer(outputIndex);
        if (source == null) throw new IllegalArgumentException("Required value was null.");
        // Reading through a duplicate leaves the codec buffer's own position and limit untouched;
        // progress lives in outputOffset.
        ByteBuffer duplicate = source.duplicate();
        duplicate.position(outputOffset);
        duplicate.limit(outputOffset + bytes);
        byte[] output = new byte[bytes];
        duplicate.get(output);
        outputOffset += bytes;
        remainingBytes -= bytes;
        // The buffer goes back to the codec only after its last byte is handed out; a 4096-byte
        // buffer read with maxBytes 1000 is released on the fifth call.
        if (remainingBytes == 0) {
            codec.releaseOutputBuffer(outputIndex, false);
            outputIndex = -1;
        }
        return output;
    }

    @Override
    public boolean isFinished() { return outputEnded && remainingBytes == 0; }

    @Override
    public void close() {
        // Clearing codec first makes later pump calls fail fast; the finally releases the
        // extractor even if codec release throws.
        MediaCodec activeCodec = codec;
        codec = null;
        try {
            if (activeCodec != null) activeCodec.release();
        } finally {
            extractor.release();
        }
    }

    /**
     * Accepts only 8,000 to 96,000 Hz, one or two channels and 16-bit encoding, treating a missing
     * pcm-encoding key as 16-bit. Once known, a changed rate or channel count is rejected.
     */
    public void applyFormat(MediaFormat format) {
        int nextSampleRate = format.getInteger("sample-rate");
        int nextChannelCount = format.getInteger("channel-count");
        int nextEncoding = format.containsKey("pcm-encoding") ? format.getInteger("pcm-encoding") : AudioFormat.ENCODING_PCM_16BIT;
        if (nextSampleRate < 8_000 || nextSampleRate >= 96_001 || nextChannelCount < 1 || nextChannelCount >= 3 || nextEncoding != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (formatKnown && (nextSampleRate != sampleRate || nextChannelCount != channelCount)) {
            throw new IllegalStateException("PCM_FORMAT_CHANGED");
        }
        sampleRate = nextSampleRate;
        channelCount = nextChannelCount;
        formatKnown = true;
    }

    public void pump(long outputTimeoutUs) {
        MediaCodec activeCodec = codec;
        if (activeCodec == null) throw new IllegalArgumentException("Required value was null.");
        if (!endOfInput) {
            int inputIndex = activeCodec.dequeueInputBuffer(0);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = activeCodec.getInputBuffer(inputIndex);
                if (inputBuffer == null) throw new IllegalArgumentException("Required value was null.");
                if (inputBuffer.capacity() > 2 << 20) throw new IllegalStateException("PCM_BUFFER_LIMIT");
                inputBuffer.clear();
                int size = extractor.readSampleData(inputBuffer, 0);
                // A negative read size means no samples remain; an empty end-of-stream buffer is
                // queued and advance is skipped.
                endOfInput = size < 0;
                activeCodec.queueInputBuffer(
                    inputIndex,
                    0,
                    Math.max(0, size),
                    endOfInput ? 0L : extractor.getSampleTime(),
                    endOfInput ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0
                );
                if (!endOfInput) extractor.advance();
            }
        }
        // No new output is fetched while bytes from the previous buffer remain, so at most one
        // output buffer is held.
        if (remainingBytes != 0 || outputEnded) return;
        MediaCodec.BufferInfo outputInfo = this.bufferInfo;
        int outputStatus = activeCodec.dequeueOutputBuffer(outputInfo, outputTimeoutUs);
        if (outputStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            applyFormat(activeCodec.getOutputFormat());
            return;
        }
        if (outputStatus < 0) return;
        // A data buffer arriving before any format-changed status adopts the codec's current
        // format first, so channelCount is set for the size check.
        if (!formatKnown) applyFormat(activeCodec.getOutputFormat());
        int size = outputInfo.size;
        // Size must lie in 0..2,097,152 (2 << 20, the same cap as input) and be whole frames of 2
        // bytes per channel; for stereo 4,408 passes, 4,410 fails. Flag bit 4 is
        // BUFFER_FLAG_END_OF_STREAM.
        if (size < 0 || size >= (2 << 20) + 1 || size % (channelCount * 2) != 0) throw new IllegalArgumentException("Failed requirement.");
        outputEnded = (outputInfo.flags & 4) != 0;
        outputIndex = outputStatus;
        outputOffset = outputInfo.offset;
        remainingBytes = size;
        // An empty buffer is released at once, since readPcm only drains buffers with bytes left.
        if (size == 0) {
            activeCodec.releaseOutputBuffer(outputStatus, false);
            outputIndex = -1;
        }
    }
}
