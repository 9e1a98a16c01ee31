package app.bridge3;

/**
 * Packs the four support values of a renderer's capabilities into one int; each value already
 * sits in its own bits.
 */
public final class FormatFlags {
    private FormatFlags() {
    }

    public static int flags(int formatSupport, int adaptiveSupport, int tunnelingSupport, int offloadSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | offloadSupport;
    }
}
