package app.bridge2;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class PendingStart {
    public final String a;
    public final String b;
    public final MethodChannel.Result c;

    public PendingStart(String str, String str2, MethodChannel.Result methodResult) {
        // Only the result is required to be non-null.
        Intrinsics.checkNotNullParameter(methodResult, "result");
        this.a = str;
        this.b = str2;
        this.c = methodResult;
    }

    /** The result the start answers (MainActivity reads it as result). */
    public MethodChannel.Result getResult() {
        return c;
    }

    /**
     * Equal only when all three fields are equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingStart)) {
            return false;
        }
        PendingStart pendingStart = (PendingStart) obj;
        if (!Intrinsics.areEqual(this.a, pendingStart.a)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.b, pendingStart.b)) {
            return false;
        }
        return Intrinsics.areEqual(this.c, pendingStart.c);
    }

    public final int hashCode() {
        return this.c.hashCode() + androidx.fragment.app.D0_2.i(this.b, (this.a == null ? 0 : this.a.hashCode()) * 31, 31);
    }

    public final String toString() {
        return "PendingStart(owner=" + this.a + ", facing=" + this.b + ", result=" + this.c + ")";
    }
}
