package app.bridge2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value compared on all three fields. The third field may be null.
 */
public final class PreviousState {
    public final int a;
    public final boolean b;
    public final CallCommunicationDevice c;
    // The same three values under the names CallTask and CallAudioRouter read.
    public final int mode;
    public final boolean speaker;
    public final CallCommunicationDevice device;

    public PreviousState(int i, boolean z, CallCommunicationDevice serviceReleaser) {
        this.a = i;
        this.b = z;
        this.c = serviceReleaser;
        this.mode = i;
        this.speaker = z;
        this.device = serviceReleaser;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreviousState)) {
            return false;
        }
        PreviousState previousState = (PreviousState) obj;
        if (this.a != previousState.a) {
            return false;
        }
        if (this.b != previousState.b) {
            return false;
        }
        // c may be null. hashCode treats a null c as 0, which keeps it consistent with this
        // comparison.
        return Intrinsics.areEqual(this.c, previousState.c);
    }

    public final int hashCode() {
        int iHashCode = Boolean.hashCode(this.b);
        // Computes 31 * (31 * hash(a) + hash(b)), to which hash(c) is added below.
        int iHashCode2 = ((Integer.hashCode(this.a) * 31) + iHashCode) * 31;
        CallCommunicationDevice serviceReleaser = this.c;
        return iHashCode2 + (serviceReleaser == null ? 0 : serviceReleaser.hashCode());
    }

    public final String toString() {
        return "Previous(mode=" + this.a + ", speaker=" + this.b + ", device=" + this.c + ")";
    }
}
