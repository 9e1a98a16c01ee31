/*
 * Immutable key naming one playback epoch within a generation. Equality and hashing cover all
 * three numbers, so the history's pending-epoch checks match only when playback id, epoch and
 * generation all agree.
 */
package app.bridge2;

public final class PcmEpoch {
    public final long playbackId;
    public final long epoch;
    public final long generation;

    public PcmEpoch(long playbackId, long epoch, long generation) {
        this.playbackId = playbackId;
        this.epoch = epoch;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PcmEpoch)) return false;
        PcmEpoch that = (PcmEpoch) other;
        return playbackId == that.playbackId && epoch == that.epoch && generation == that.generation;
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with multiplier 31 in field order, consistent with equals.
        int result = Long.hashCode(playbackId);
        result = 31 * result + Long.hashCode(epoch);
        return 31 * result + Long.hashCode(generation);
    }

    @Override
    public String toString() {
        return "CallPcmEpoch(playbackId=" + playbackId + ", epoch=" + epoch + ", generation=" + generation + ")";
    }
}
