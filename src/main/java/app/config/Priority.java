package app.config;

import app.keyset.HashVariant;

/**
 * The hash types of an HMAC key: the kind-0 HashVariant constants.
 */
public final class Priority {
    public static final HashVariant SHA1 = HashVariant.SHA1;
    public static final HashVariant SHA224 = HashVariant.SHA224;
    public static final HashVariant SHA256 = HashVariant.SHA256;
    public static final HashVariant SHA384 = HashVariant.SHA384;
    public static final HashVariant SHA512 = HashVariant.SHA512;

    private Priority() {
    }
}
