package app.input;

/**
 * Window placement arithmetic for the floating overlays.
 */
public final class OverlayMath {
    private OverlayMath() {
    }

    /**
     * Keeps a window of the given size inside the screen, at least margin away from both edges
     * where there is room. The margin is capped at half the free space, so the range never
     * inverts: screen 1080, size 168 and margin 24 keep the position within 24..888; a window
     * wider than the screen is placed at 0.
     */
    public static int clamp(int position, int screen, int size, int margin) {
        int free = Math.max(0, screen - size);
        int edge = Math.max(0, Math.min(margin, free / 2));
        return Math.max(edge, Math.min(position, free - edge));
    }
}
