package app.automation;

/**
 * How one captured frame lies on the display: frame-relative coordinates times scale plus offset
 * give display pixels. Two geometries are equal when every value is; a changed display or frame
 * makes older OCR results and element ids stale.
 */
public final class ScreenGeometry {
    public final int frameWidth;
    public final int frameHeight;
    public final int displayWidth;
    public final int displayHeight;
    public final double scaleX;
    public final double scaleY;
    public final double offsetX;
    public final double offsetY;

    public ScreenGeometry(int frameWidth, int frameHeight, int displayWidth, int displayHeight, double scaleX, double scaleY, double offsetX, double offsetY) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScreenGeometry)) return false;
        ScreenGeometry g = (ScreenGeometry) other;
        return frameWidth == g.frameWidth && frameHeight == g.frameHeight && displayWidth == g.displayWidth && displayHeight == g.displayHeight
                && scaleX == g.scaleX && scaleY == g.scaleY && offsetX == g.offsetX && offsetY == g.offsetY;
    }

    @Override
    public int hashCode() {
        int h = frameWidth;
        h = 31 * h + frameHeight;
        h = 31 * h + displayWidth;
        h = 31 * h + displayHeight;
        h = 31 * h + Double.hashCode(scaleX);
        h = 31 * h + Double.hashCode(scaleY);
        h = 31 * h + Double.hashCode(offsetX);
        return 31 * h + Double.hashCode(offsetY);
    }
}
