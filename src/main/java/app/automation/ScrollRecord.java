package app.automation;

import android.graphics.Rect;

import androidx.fragment.app.D0_2;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollRecord {
    public final long serial;
    public final String packageName;
    public final int window;
    public final Rect bounds;
    public final String direction;
    public boolean progressed;

    public ScrollRecord(long serial, String packageName, int window, Rect bounds, String direction) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.serial = serial;
        this.packageName = packageName;
        this.window = window;
        this.bounds = bounds;
        this.direction = direction;
        this.progressed = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollRecord)) {
            return false;
        }
        ScrollRecord scrollRecord = (ScrollRecord) obj;
        if (this.serial != scrollRecord.serial || !Intrinsics.areEqual(this.packageName, scrollRecord.packageName) || this.window != scrollRecord.window || !Intrinsics.areEqual(this.bounds, scrollRecord.bounds) || !Intrinsics.areEqual(this.direction, scrollRecord.direction) || this.progressed != scrollRecord.progressed) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.progressed) + D0_2.i(this.direction, (this.bounds.hashCode() + D0_2.v(this.window, D0_2.i(this.packageName, Long.hashCode(this.serial) * 31, 31), 31)) * 31, 31);
    }

    @Override
    public final String toString() {
        boolean progressed = this.progressed;
        return "Scroll(serial=" + this.serial + ", packageName=" + this.packageName + ", window=" + this.window + ", bounds=" + this.bounds + ", direction=" + this.direction + ", progressed=" + progressed + ")";
    }
}
