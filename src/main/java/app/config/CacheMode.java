package app.config;

/**
 * The output-prefix variant of an AES-CMAC key.
 */
public enum CacheMode {
    TINK,
    CRUNCHY,
    RAW,
    LEGACY
}
