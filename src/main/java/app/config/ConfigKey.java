package app.config;

/**
 * The output-prefix variant of an HMAC key.
 */
public enum ConfigKey {
    TINK,
    CRUNCHY,
    RAW,
    LEGACY
}
