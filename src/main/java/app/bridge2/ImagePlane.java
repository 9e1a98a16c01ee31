/*
 * Describes one plane of an image as a ByteBuffer plus its row stride and pixel stride, and makes
 * it comparable, hashable and printable as a value.
 */
package app.bridge2;

import java.nio.ByteBuffer;

import app.logging.LogFormatter;

import kotlin.jvm.internal.Intrinsics;

/**
 * One image plane: its buffer with row and pixel strides.
 */
public final class ImagePlane {
    /**
     * Parameters come in the order rowStride, bytes, pixelStride, which differs from the field
     * order, so positional calls must follow it.
     */
    public ImagePlane(
        final int rowStride,
        final ByteBuffer bytes,
        final int pixelStride
    ) {
        this.bytes = bytes;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }

    public final ByteBuffer bytes;
    public final int rowStride;
    public final int pixelStride;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImagePlane)) {
            return false;
        }
        ImagePlane that = (ImagePlane) obj;
        // ByteBuffer equality covers only the bytes between position and limit, so reading the
        // buffer changes whether two planes compare equal; its hash below shifts the same way.
        if (!Intrinsics.areEqual(this.bytes, that.bytes)) {
            return false;
        }
        if (this.rowStride != that.rowStride) {
            return false;
        }
        return this.pixelStride == that.pixelStride;
    }

    @Override
    public int hashCode() {
        // bytes must be non-null here, although equals accepts null.
        int hashCode = bytes.hashCode() * 31;
        hashCode = androidx.fragment.app.D0_2.v(rowStride, hashCode, 31);
        return Integer.hashCode(pixelStride) + hashCode;
    }

    @Override
    public String toString() {
        // The buffer prints as its class with position, limit and capacity, not its contents.
        return LogFormatter.appendEnd(new StringBuilder("Plane(bytes=").append(this.bytes)
            .append(", rowStride=").append(this.rowStride)
            .append(", pixelStride="), this.pixelStride, ")");
    }
}
