package widget;

/**
 * The view state a tint is resolved for when a drawable is tinted with one color.
 */
public final class TintStates {
    public static final int[] VALUES = ThemeColorUtils.EMPTY_STATE_SET;

    private TintStates() {
    }
}
