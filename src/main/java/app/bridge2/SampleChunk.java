/*
 * Holds a run of mono samples together with the input frame of its first sample, as queued by
 * AecResampler.
 */
package app.bridge2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class SampleChunk {
    public final long startFrame;
    public final short[] samples;

    public SampleChunk(long startFrame, short[] samples) {
        this.startFrame = startFrame;
        this.samples = samples;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof SampleChunk)) return false;

        SampleChunk other = (SampleChunk) o;
        if (this.startFrame != other.startFrame) return false;

        // Arrays compare by reference here, so chunks with equal contents in different arrays are
        // unequal, while hashCode uses the contents.
        return Intrinsics.areEqual(this.samples, other.samples);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.samples) + (Long.hashCode(this.startFrame) * 31);
    }

    @Override
    public final String toString() {
        // Prints every sample, which makes the string long for large chunks.
        return "Chunk(start=" + this.startFrame + ", samples=" + Arrays.toString(this.samples) + ")";
    }
}
