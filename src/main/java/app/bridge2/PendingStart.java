/*
 * An immutable value that holds a pending start request: an owner, a facing string and the Flutter
 * result to answer. Two requests are equal only when all three fields are equal.
 */
package app.bridge2;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class PendingStart {
    public final String owner;
    public final String facing;
    public final MethodChannel.Result result;

    public PendingStart(String owner, String facing, MethodChannel.Result result) {
        // A null result throws here. owner and facing are not checked.
        Intrinsics.checkNotNullParameter(result, "result");
        this.owner = owner;
        this.facing = facing;
        this.result = result;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingStart)) {
            return false;
        }
        PendingStart pendingStart = (PendingStart) obj;
        if (!Intrinsics.areEqual(this.owner, pendingStart.owner)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.facing, pendingStart.facing)) {
            return false;
        }
        return Intrinsics.areEqual(this.result, pendingStart.result);
    }

    public final int hashCode() {
        // A null owner contributes 0, which matches equals, where two null owners count as equal.
        return this.result.hashCode() + androidx.fragment.app.D0_2.i(this.facing, (this.owner == null ? 0 : this.owner.hashCode()) * 31, 31);
    }

    public final String toString() {
        return "PendingStart(owner=" + this.owner + ", facing=" + this.facing + ", result=" + this.result + ")";
    }
}
