/*
 * Captures one reading of a media player: playback phase, position and duration in milliseconds,
 * title, artist, album, a required track identity and an actions value. Equality and hashing cover
 * all eight fields. toControlSnapshot narrows the reading to the three fields that
 * PlaybackCommandRetry compares when verifying a command.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.D0_2;

public final class PlaybackSnapshot {
    public final String phase;
    public final long positionMs;
    public final long durationMs;
    public final String title;
    public final String artist;
    public final String album;
    public final String trackIdentity;
    public final long actions;

    public PlaybackSnapshot(
        String phase,
        long positionMs,
        long durationMs,
        String title,
        String artist,
        String album,
        String trackIdentity,
        long actions) {
        // trackIdentity is the only argument checked for null, so title, artist and album may be
        // absent.
        Intrinsics.checkNotNullParameter(trackIdentity, "trackIdentity");
        this.phase = phase;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.trackIdentity = trackIdentity;
        this.actions = actions;
    }

    /**
     * Drops duration, text metadata and actions. Two readings that differ only in those fields
     * give equal control snapshots.
     */
    public final MediaControlSnapshot toControlSnapshot() {
        return new MediaControlSnapshot(this.positionMs, this.phase, this.trackIdentity);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackSnapshot)) {
            return false;
        }
        PlaybackSnapshot playbackSnapshot = (PlaybackSnapshot) obj;
        if (!Intrinsics.areEqual(this.phase, playbackSnapshot.phase)) {
            return false;
        }
        if (this.positionMs != playbackSnapshot.positionMs) {
            return false;
        }
        if (this.durationMs != playbackSnapshot.durationMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, playbackSnapshot.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.artist, playbackSnapshot.artist)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.album, playbackSnapshot.album)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trackIdentity, playbackSnapshot.trackIdentity)) {
            return false;
        }
        return this.actions == playbackSnapshot.actions;
    }

    /**
     * Follows the same field order as equals, folding each field in with a multiply by 31. A null
     * title, artist or album contributes 0.
     */
    public final int hashCode() {
        int combined =
            D0_2.h(
                this.durationMs,
                D0_2.h(this.positionMs, this.phase.hashCode() * 31, 31), 31);
        String title = this.title;
        int hashCode = (combined + (title == null ? 0 : title.hashCode())) * 31;
        String artist = this.artist;
        int hashCode2 = (hashCode + (artist == null ? 0 : artist.hashCode())) * 31;
        String album = this.album;
        return Long.hashCode(this.actions)
            + D0_2.i(
                this.trackIdentity,
                (hashCode2 + (album != null ? album.hashCode() : 0)) * 31, 31);
    }

    /**
     * The label is Snapshot rather than the class name, so searches in logged text must use that
     * prefix.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("Snapshot(phase=");
        sb.append(this.phase);
        sb.append(", positionMs=");
        sb.append(this.positionMs);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", artist=");
        sb.append(this.artist);
        sb.append(", album=");
        sb.append(this.album);
        sb.append(", trackIdentity=");
        sb.append(this.trackIdentity);
        sb.append(", actions=");
        sb.append(this.actions);
        sb.append(")");
        return sb.toString();
    }
}
