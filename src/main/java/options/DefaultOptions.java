package options;

/**
 * The options a LocationHelper built from an allowed set starts with.
 */
public final class DefaultOptions {
    public static final DefaultOptions DEFAULT = new DefaultOptions();

    private DefaultOptions() {
    }
}
