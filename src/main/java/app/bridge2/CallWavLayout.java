/*
 * Immutable value type for four numbers: sample rate, channel count, data offset and data byte
 * count. It has getters, field-by-field equality and a labelled toString.
 */
package app.bridge2;

import app.logging.LogFormatter;

public final class CallWavLayout {
    public final int channels;
    public final long dataBytes;
    public final long dataOffset;
    public final int sampleRate;

    /**
     * Values are stored as given with no range checks, so zero or negative values are kept.
     */
    public CallWavLayout(int sampleRate, int channels, long dataOffset, long dataBytes) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.dataOffset = dataOffset;
        this.dataBytes = dataBytes;
    }

    public final int getSampleRate() {
        return this.sampleRate;
    }

    public final int getChannels() {
        return this.channels;
    }

    public final long getDataOffset() {
        return this.dataOffset;
    }

    public final long getDataBytes() {
        return this.dataBytes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallWavLayout)) {
            return false;
        }
        CallWavLayout other = (CallWavLayout) obj;
        return this.sampleRate == other.sampleRate && this.channels == other.channels && this.dataOffset == other.dataOffset && this.dataBytes == other.dataBytes;
    }

    public final int hashCode() {
        // Covers all four fields that equals compares, so equal layouts hash alike.
        return Long.hashCode(this.dataBytes) + androidx.fragment.app.D0_2.h(this.dataOffset, androidx.fragment.app.D0_2.v(this.channels, Integer.hashCode(this.sampleRate) * 31, 31), 31);
    }

    public final String toString() {
        // LogFormatter.start receives the first two labelled values and the dataOffset label. The
        // remaining values and the closing parenthesis are appended here.
        StringBuilder sbStart = LogFormatter.start("CallWavLayout(sampleRate=", this.sampleRate, ", channels=", this.channels, ", dataOffset=");
        sbStart.append(this.dataOffset);
        sbStart.append(", dataBytes=");
        sbStart.append(this.dataBytes);
        sbStart.append(")");
        return sbStart.toString();
    }
}
