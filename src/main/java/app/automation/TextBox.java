package app.automation;

/** One recognised text line, its edges relative to the frame (0 to 1). */
public final class TextBox {
    public final String label;
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public TextBox(String label, double left, double top, double right, double bottom) {
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
