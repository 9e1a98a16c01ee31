/*
 * Holds a camera preview's width, height and rotation in degrees as an immutable value. equals,
 * hashCode and toString are all built from those three ints, so two instances with the same
 * numbers compare equal and hash alike.
 */
package app.bridge2;

import app.logging.LogFormatter;

/**
 * Camera preview size and rotation.
 */
public final class CameraPreviewGeometry {
    public final int width;
    public final int height;
    public final int rotationDegrees;

    /**
     * Stores the numbers as given; nothing checks that sizes are positive or that the rotation is
     * a multiple of 90.
     */
    public CameraPreviewGeometry(int width, int height, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraPreviewGeometry)) {
            return false;
        }
        CameraPreviewGeometry that = (CameraPreviewGeometry) obj;
        if (this.width != that.width) {
            return false;
        }
        if (this.height != that.height) {
            return false;
        }
        return this.rotationDegrees == that.rotationDegrees;
    }

    @Override
    public int hashCode() {
        // The hash starts from width times 31 and ends by adding the rotation's hash, so all three
        // fields shape the result.
        int hashCode = Integer.hashCode(this.width) * 31;
        hashCode = androidx.fragment.app.D0_2.v(this.height, hashCode, 31);
        return Integer.hashCode(this.rotationDegrees) + hashCode;
    }

    @Override
    public String toString() {
        return LogFormatter.appendEnd(
            LogFormatter.startBuilder("CallCameraPreviewGeometry(width=", this.width, ", height=", this.height, ", rotationDegrees="),
            this.rotationDegrees, ")");
    }
}
