/*
 * An immutable value that records an earlier audio setup: an int mode, a speaker flag and a
 * possibly null communication device. Equality and hashing use all three fields.
 */
package app.bridge2;

import kotlin.jvm.internal.Intrinsics;

public final class PreviousState {
    public final int mode;
    public final boolean speaker;
    public final CallCommunicationDevice device;

    public PreviousState(int mode, boolean speaker, CallCommunicationDevice device) {
        this.mode = mode;
        this.speaker = speaker;
        this.device = device;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreviousState)) {
            return false;
        }
        PreviousState previousState = (PreviousState) obj;
        // The cheap primitive fields are compared first, and the first mismatch returns false.
        if (this.mode != previousState.mode) {
            return false;
        }
        if (this.speaker != previousState.speaker) {
            return false;
        }
        // device may be null. hashCode treats a null device as 0, which keeps it consistent with
        // this comparison.
        return Intrinsics.areEqual(this.device, previousState.device);
    }

    public final int hashCode() {
        int iHashCode = Boolean.hashCode(this.speaker);
        // Computes 31 * (31 * hash(mode) + hash(speaker)), to which hash(device) is added below.
        int iHashCode2 = ((Integer.hashCode(this.mode) * 31) + iHashCode) * 31;
        CallCommunicationDevice device = this.device;
        // Example: mode 3, speaker true and no device give (3 * 31 + 1231) * 31 + 0 = 41044, since
        // Boolean.hashCode(true) is 1231.
        return iHashCode2 + (device == null ? 0 : device.hashCode());
    }

    public final String toString() {
        return "Previous(mode=" + this.mode + ", speaker=" + this.speaker + ", device=" + this.device + ")";
    }
}
