/*
 * Keeps the bundle's options cast to Options; a non-null value of another type throws
 * ClassCastException.
 */
package app.chain;

public final class OptionsHolder {
    public final Options options;

    public OptionsHolder(config.ConfigBundle b) {
        this.options = (Options) b.options;
    }
}
