package app.support;

/**
 * The work plugin's diagnostics level; read where an argument cannot be parsed.
 */
public final class Diagnostics {

    public static int level;

    private Diagnostics() {
    }
}
