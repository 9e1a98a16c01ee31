package app.input;

/**
 * The configuration record ConstantProvider.build takes; build only null-checks it.
 */
public final class ConfigRecord {
}
