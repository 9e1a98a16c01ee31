package app.bridge2;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Brightness of the call camera preview, measured on the Y plane of the reader's frames. One is
 * made per preview geometry; it measures at most every 500 ms and only the part of the frame the
 * preview shows: the centre cropped to the viewport's aspect (CameraController's zoomLevel, which
 * MainActivity feeds with CameraBridge.viewportAspect, width / height).
 */
public final class PreviewState {
    public static final long INTERVAL_MS = 500L;
    public long lastMeasuredAt = Long.MIN_VALUE;

    /**
     * Mean luma (0..1) of the centre crop, or null while the last reading is still fresh. A frame
     * turned by 90 or 270 degrees is shown with its sides swapped.
     */
    public Double computeBrightness(Image image, int rotationDegrees, double viewportAspect, long nowMs) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("rotation " + rotationDegrees);
        }
        if (this.lastMeasuredAt != Long.MIN_VALUE && nowMs - this.lastMeasuredAt < INTERVAL_MS) {
            return null;
        }
        Image.Plane luma = image.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer();
        int rowStride = luma.getRowStride();
        int pixelStride = luma.getPixelStride();
        int width = image.getWidth();
        int height = image.getHeight();
        boolean turned = rotationDegrees % 180 != 0;
        double shownWidth = turned ? height : width;
        double shownHeight = turned ? width : height;
        if (viewportAspect > 0 && shownWidth / shownHeight > viewportAspect) {
            shownWidth = shownHeight * viewportAspect;
        } else if (viewportAspect > 0) {
            shownHeight = shownWidth / viewportAspect;
        }
        int cropWidth = Math.max(1, (int) (turned ? shownHeight : shownWidth));
        int cropHeight = Math.max(1, (int) (turned ? shownWidth : shownHeight));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        // Every 4th pixel in both directions is enough for a mean.
        long sum = 0;
        long count = 0;
        for (int y = top; y < top + cropHeight; y += 4) {
            int row = y * rowStride;
            for (int x = left; x < left + cropWidth; x += 4) {
                int index = row + x * pixelStride;
                if (index >= buffer.limit()) {
                    break;
                }
                sum += buffer.get(index) & 255;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        this.lastMeasuredAt = nowMs;
        return (sum / (double) count) / 255.0;
    }
}
