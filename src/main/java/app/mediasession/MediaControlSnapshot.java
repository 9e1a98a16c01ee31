/*
 * Holds the three playback facts that command verification compares: phase, position in
 * milliseconds and track identity. Equality covers all three, so snapshots taken at different
 * moments are equal whenever these values match.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.D0_2;

public final class MediaControlSnapshot {
    public final String phase;
    public final long positionMs;
    public final String trackIdentity;

    /**
     * Takes position first, then phase, which differs from the field order. Only trackIdentity is
     * null-checked, so phase may be null.
     */
    public MediaControlSnapshot(long positionMs, String phase, String trackIdentity) {
        Intrinsics.checkNotNullParameter(trackIdentity, "trackIdentity");
        this.phase = phase;
        this.positionMs = positionMs;
        this.trackIdentity = trackIdentity;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaControlSnapshot)) {
            return false;
        }
        MediaControlSnapshot mediaControlSnapshot = (MediaControlSnapshot) obj;
        if (!Intrinsics.areEqual(this.phase, mediaControlSnapshot.phase)) {
            return false;
        }
        if (this.positionMs != mediaControlSnapshot.positionMs) {
            return false;
        }
        return Intrinsics.areEqual(this.trackIdentity, mediaControlSnapshot.trackIdentity);
    }

    /**
     * Mixes in phase (0 when null), position and trackIdentity, the same fields that equals
     * checks, so equal snapshots hash alike.
     */
    public final int hashCode() {
        return this.trackIdentity.hashCode() + D0_2.h(this.positionMs, (this.phase == null ? 0 : this.phase.hashCode()) * 31, 31);
    }

    public final String toString() {
        return "MediaControlSnapshot(phase=" + this.phase + ", positionMs=" + this.positionMs + ", trackIdentity=" + this.trackIdentity + ")";
    }
}
