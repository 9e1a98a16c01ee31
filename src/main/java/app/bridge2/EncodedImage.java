/*
 * Bundles encoded image bytes with their pixel width and height, a signature byte array and a
 * sharpness score as one immutable value. equals and hashCode look at all five fields, and
 * toString spells out both arrays.
 */
package app.bridge2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Encoded image bytes together with their size, signature and sharpness.
 */
public final class EncodedImage {
    public final byte[] bytes;
    public final int width;
    public final int height;
    public final byte[] signature;
    public final double sharpness;

    /**
     * Keeps the caller's arrays as passed, so changing their contents afterwards changes this
     * object's hash and printed form.
     */
    public EncodedImage(final byte[] bytes, final int width, final int height, final byte[] signature, final double sharpness) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.signature = signature;
        this.sharpness = sharpness;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncodedImage)) {
            return false;
        }
        EncodedImage that = (EncodedImage) obj;
        if (!Intrinsics.areEqual(this.bytes, that.bytes)) {
            return false;
        }
        if (this.width != that.width) {
            return false;
        }
        if (this.height != that.height) {
            return false;
        }
        if (!Intrinsics.areEqual(this.signature, that.signature)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how Double.hashCode below hashes sharpness.
        return Double.compare(this.sharpness, that.sharpness) == 0;
    }

    @Override
    public int hashCode() {
        int hashCode = Arrays.hashCode(this.bytes) * 31;
        hashCode = androidx.fragment.app.D0_2.v(this.width, hashCode, 31);
        hashCode = androidx.fragment.app.D0_2.v(this.height, hashCode, 31);
        hashCode = (Arrays.hashCode(this.signature) + hashCode) * 31;
        return Double.hashCode(this.sharpness) + hashCode;
    }

    @Override
    public String toString() {
        // Prints every byte of both arrays, so a full image gives a very long string.
        return "Encoded(bytes=" + java.util.Arrays.toString(this.bytes)
            + ", width=" + this.width
            + ", height=" + this.height
            + ", signature=" + java.util.Arrays.toString(this.signature)
            + ", sharpness=" + this.sharpness
        + ")";
    }
}
