/*
 * Immutable record of one in-flight route change held by CallAudioController. It stores the owner,
 * the target and previous devices, the Flutter Result to answer, and the listener and timeout
 * runnable to remove once the change settles.
 */
package app.bridge2;

import app.channel.TaskRunnable;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class PendingCall {
    public final CommunicationDeviceListener listener;
    public final String owner;
    public final CallCommunicationDevice previous;
    public final MethodChannel.Result result;
    public final CallCommunicationDevice target;
    public final TaskRunnable timeout;

    public PendingCall(String owner, CallCommunicationDevice target, CallCommunicationDevice previous, MethodChannel.Result result, CommunicationDeviceListener listener, TaskRunnable timeout) {
        // A null target throws before anything is stored, while previous may be null when no
        // device was active.
        Intrinsics.checkNotNullParameter(target, "target");
        this.owner = owner;
        this.target = target;
        this.previous = previous;
        this.result = result;
        this.listener = listener;
        this.timeout = timeout;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PendingCall)) {
                return false;
            }
            PendingCall other = (PendingCall) obj;
            // Value equality over all six fields. owner, result, listener and timeout are compared
            // with equals directly, so they must be non-null.
            if (!this.owner.equals(other.owner) || !Intrinsics.areEqual(this.target, other.target) || !Intrinsics.areEqual(this.previous, other.previous) || !this.result.equals(other.result) || !this.listener.equals(other.listener) || !this.timeout.equals(other.timeout)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // 31-multiplier hash over the same six fields, using 0 for a null previous device.
        int hash = (this.target.hashCode() + (this.owner.hashCode() * 31)) * 31;
        CallCommunicationDevice device = this.previous;
        return this.timeout.hashCode() + ((this.listener.hashCode() + ((this.result.hashCode() + ((hash + (device == null ? 0 : device.hashCode())) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // Printed with the label "Pending", not the class name.
        return "Pending(owner=" + this.owner + ", target=" + this.target + ", previous=" + this.previous + ", result=" + this.result + ", listener=" + this.listener + ", timeout=" + this.timeout + ")";
    }
}
