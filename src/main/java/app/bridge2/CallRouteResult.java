/*
 * Immutable outcome of a call audio route attempt: a status string, whether it was accepted, and
 * the actual and requested devices. It has value equality and a toMap form that is sent back over
 * the Flutter channel.
 */
package app.bridge2;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CallRouteResult {
    public final String status;
    public final boolean accepted;
    public final CallCommunicationDevice actual;
    public final CallCommunicationDevice requested;

    /**
     * Short form for rejections and errors: both devices are null and bit 2 of mask forces
     * accepted to false. For example, mask 14 gives 14 & 2 = 2, so CallRouteResult(14, "failed",
     * false) is never accepted.
     */
    public CallRouteResult(int mask, String status, boolean accepted) {
        this(status, (mask & 2) != 0 ? false : accepted, null, null);
    }

    public CallRouteResult(String status, boolean accepted, CallCommunicationDevice actual, CallCommunicationDevice requested) {
        this.status = status;
        this.accepted = accepted;
        this.actual = actual;
        this.requested = requested;
    }

    /**
     * Only status, accepted and the actual device's id and type reach Flutter; requested stays
     * native. A null actual device yields null id and type entries.
     */
    public final Map toMap() {
        Pair[] pairs = new Pair[4];
        pairs[0] = new Pair("status", this.status);
        pairs[1] = new Pair("accepted", Boolean.valueOf(this.accepted));
        CallCommunicationDevice device = this.actual;
        pairs[2] = new Pair("actualDeviceId", device != null ? Integer.valueOf(device.deviceId) : null);
        pairs[3] = new Pair("actualDeviceType", device != null ? Integer.valueOf(device.deviceType) : null);
        return MapsKt.mapOf(pairs);
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CallRouteResult)) {
                return false;
            }
            CallRouteResult other = (CallRouteResult) obj;
            if (!Intrinsics.areEqual(this.status, other.status) || this.accepted != other.accepted || !Intrinsics.areEqual(this.actual, other.actual) || !Intrinsics.areEqual(this.requested, other.requested)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Standard 31-multiplier combination over the same four fields equals compares, using 0
        // for a null device.
        int hash = (((Boolean.hashCode(this.accepted) + (this.status.hashCode() * 31)) * 31) + (this.actual == null ? 0 : this.actual.hashCode())) * 31;
        CallCommunicationDevice device = this.requested;
        return hash + (device != null ? device.hashCode() : 0);
    }

    public final String toString() {
        return "CallRouteResult(status=" + this.status + ", accepted=" + this.accepted + ", actual=" + this.actual + ", requested=" + this.requested + ")";
    }
}
