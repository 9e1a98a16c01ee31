package config;

/**
 * The configuration handed to an OptionsHolder; options holds its Options.
 */
public final class ConfigBundle {
    public final Object options;

    public ConfigBundle(Object options) {
        this.options = options;
    }
}
