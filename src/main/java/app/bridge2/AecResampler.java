/*
 * Resamples a mono reference signal to 16 kHz output in fixed 160-sample blocks. pushReference
 * downmixes incoming interleaved PCM and appends it as a SampleChunk numbered by input frame.
 * advanceTo generates output up to a given input frame by linear interpolation and discards chunks
 * already passed. flush emits whatever remains, zero-pads the last block and resets. All three
 * entry points ignore calls whose listener is not activeSource, and reset clears activeSource, so
 * nothing is accepted after a reset or flush until activeSource is set again.
 */
package app.bridge2;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AecResampler {
    /**
     * SampleChunk entries in input-frame order; consecutive chunks are contiguous because each
     * starts at the referenceFrames value from before its push.
     */
    public final ArrayDeque history = new ArrayDeque();
    /**
     * Reused accumulation block; callbacks always receive an Arrays.copyOf copy, so they may keep
     * it while filling continues.
     */
    public final short[] outputBuffer = new short[160];
    public PcmEpoch activeSource;

    /**
     * Total mono frames pushed since the last reset, which is also the start frame of the next
     * chunk.
     */
    public long referenceFrames;

    /**
     * Input frame that output has been generated up to; advanceTo rejects smaller values.
     */
    public long targetFrame;

    /**
     * Input rate; output position n maps to input position n * sampleRate / 16000.
     */
    public int sampleRate = 16000;

    /**
     * Count of output samples produced since reset.
     */
    public long outputFrame;

    /**
     * Samples written into outputBuffer and not yet emitted, from 0 to 159.
     */
    public int pendingCount;

    /**
     * Counts advanceTo calls rejected as out of range; reset leaves it untouched.
     */
    public long dropped;

    public final void reset() {
        this.activeSource = null;
        this.history.clear();

        this.referenceFrames = 0L;
        this.targetFrame = 0L;
        this.outputFrame = 0L;
        this.pendingCount = 0;
    }

    public final void flush(PcmEpoch listener, Function1 lambda) {
        if (!Intrinsics.areEqual(this.activeSource, listener)) {
            return;
        }

        // Takes the nearest lower sample rather than interpolating, since the sample after
        // targetFrame may not have been pushed.
        while ((this.outputFrame * this.sampleRate) / 16000 < this.targetFrame) {
            short[] buffer = this.outputBuffer;
            buffer[this.pendingCount++] =
                    sampleAt((this.outputFrame * this.sampleRate) / 16000L);
            this.outputFrame++;

            if (this.pendingCount == 160) {
                short[] output = Arrays.copyOf(buffer, buffer.length);

                lambda.invoke(output);
                this.pendingCount = 0;
            }
        }

        // Example: 37 pending samples are emitted followed by 123 zeros, so callers always see
        // 160-sample blocks.
        if (this.pendingCount > 0) {
            short[] buffer = this.outputBuffer;
            Arrays.fill(buffer, this.pendingCount, 160, (short) 0);

            short[] output = Arrays.copyOf(buffer, buffer.length);

            lambda.invoke(output);
        }

        reset();
    }

    public final void advanceTo(PcmEpoch listener, long frame, Function1 lambda) {
        if (!Intrinsics.areEqual(this.activeSource, listener)) {
            return;
        }

        // A frame behind the last target or beyond the pushed data discards the whole state
        // instead of emitting a gap.
        if (frame < this.targetFrame || frame > this.referenceFrames) {
            this.dropped++;
            reset();
            return;
        }

        this.targetFrame = frame;
        while (true) {
            long floorInput = (this.outputFrame * this.sampleRate) / 16000L;

            // Interpolation reads floorInput + 1, so the loop stops once that index reaches
            // targetFrame; at 44100 Hz, output frame 1 maps to floor 2 and needs input frame 3
            // below the target.
            if (floorInput + 1L >= this.targetFrame) {
                break;
            }

            // The remainder is the weight of the later sample; at 44100 Hz, output frame 1 gives
            // offset 12100 and value (s[3] * 12100 + s[2] * 3900) / 16000.
            long offset = (this.outputFrame * this.sampleRate) % 16000L;
            short[] buffer = this.outputBuffer;
            int index = this.pendingCount++;

            // Linear interpolation between the two neighbouring reference samples
            buffer[index] =
                    (short)
                            (((sampleAt(floorInput + 1) * offset)
                                            + (sampleAt(floorInput) * (16000 - offset)))
                                    / 16000L);
            this.outputFrame++;

            if (this.pendingCount == 160) {
                short[] output = Arrays.copyOf(buffer, buffer.length);

                lambda.invoke(output);
                this.pendingCount = 0;
            }

            // Drop chunks that lie entirely before the current input position
            long inputCursor = (this.outputFrame * this.sampleRate) / 16000L;
            // Chunks ending at or before the next floor input can never be read again, while the
            // chunk that contains it is kept.
            while (!this.history.isEmpty()) {
                SampleChunk first = (SampleChunk) this.history.getFirst();
                if (first.startFrame + first.samples.length <= inputCursor) {
                    this.history.removeFirst();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Linear scan over history; returns 0 for frames that are not held, whether already discarded
     * or never pushed.
     */
    public final short sampleAt(long frame) {
        SampleChunk chunk = null;
        Iterator iterator = this.history.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            SampleChunk candidate = (SampleChunk) element;

            if (frame >= candidate.startFrame
                    && frame < candidate.startFrame + candidate.samples.length) {
                chunk = (SampleChunk) element;
                break;
            }
        }

        short[] samples = chunk != null ? chunk.samples : null;

        if (samples == null) {
            return 0;
        }

        return samples[(int) (frame - chunk.startFrame)];
    }

    public final void pushReference(
            PcmEpoch listener, short[] samples, int offset, int sampleCount, int channelCount) {
        // An empty push returns before any validation.
        if (!Intrinsics.areEqual(this.activeSource, listener) || sampleCount == 0) {
            return;
        }

        // Only mono or stereo input is accepted, and sampleCount must be a whole number of frames;
        // this is checked before the range test.
        if (1 > channelCount || channelCount >= 3 || sampleCount % channelCount != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        if (offset >= 0 && offset + sampleCount <= samples.length) {
            int monoLength = sampleCount / channelCount;

            long currentBufferedFrames = this.referenceFrames;
            long targetEmittedFrames = (this.outputFrame * this.sampleRate) / 16000L;

            // Caps unconsumed reference at two seconds of input; at 16000 Hz, a push that would
            // leave more than 32000 frames pending throws before anything is stored.
            if ((currentBufferedFrames - targetEmittedFrames) + monoLength
                    > this.sampleRate * 2L) {
                throw new IllegalStateException("AEC_REFERENCE_LIMIT");
            }

            // Downmix interleaved channels to mono
            short[] mono = new short[monoLength];
            int index = 0;
            while (index < monoLength) {
                int sum = 0;
                int channel = 0;
                while (channel < channelCount) {
                    sum += samples[(index * channelCount) + offset + channel];
                    channel++;
                }
                // Integer division truncates toward zero, so the stereo pair -3 and 0 averages to
                // -1.
                mono[index] = (short) (sum / channelCount);
                index++;
            }

            // The start frame is the total from before this push, which keeps chunks contiguous.
            SampleChunk chunk = new SampleChunk(this.referenceFrames, mono);
            this.history.addLast(chunk);
            this.referenceFrames = monoLength + this.referenceFrames;
            return;
        }

        throw new IllegalArgumentException("Failed requirement.");
    }
}
