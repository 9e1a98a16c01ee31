/*
 * Defines a fixed set of shared constants, each pairing a name with an integer group.
 * LocationHelper.buildParameters compares them with ==, so only these static instances are
 * recognized there. A new HashVariant built with the same name and kind is a different object and
 * fails that check.
 */
package app.keyset;

/** Named constant; {@link #kind} tells which group of constants it belongs to. */
public final class HashVariant {
    /**
     * Group 0 holds the five hash names. buildParameters accepts only these as the hash type and
     * gives each its own tag-size limit.
     */
    public static final HashVariant SHA1 = new HashVariant("SHA1", 0);
    public static final HashVariant SHA224 = new HashVariant("SHA224", 0);
    public static final HashVariant SHA256 = new HashVariant("SHA256", 0);
    public static final HashVariant SHA384 = new HashVariant("SHA384", 0);
    public static final HashVariant SHA512 = new HashVariant("SHA512", 0);
    /**
     * Groups 1 to 6 and 8 to 10 reuse the names TINK, CRUNCHY and NO_PREFIX, so several constants
     * share one name and differ only by kind. Groups 6, 8 and 9 have no CRUNCHY entry.
     */
    public static final HashVariant TINK_1 = new HashVariant("TINK", 1);
    public static final HashVariant CRUNCHY_1 = new HashVariant("CRUNCHY", 1);
    public static final HashVariant NO_PREFIX_1 = new HashVariant("NO_PREFIX", 1);
    public static final HashVariant TINK_2 = new HashVariant("TINK", 2);
    public static final HashVariant CRUNCHY_2 = new HashVariant("CRUNCHY", 2);
    public static final HashVariant NO_PREFIX_2 = new HashVariant("NO_PREFIX", 2);
    public static final HashVariant TINK_3 = new HashVariant("TINK", 3);
    public static final HashVariant CRUNCHY_3 = new HashVariant("CRUNCHY", 3);
    public static final HashVariant NO_PREFIX_3 = new HashVariant("NO_PREFIX", 3);
    public static final HashVariant TINK_4 = new HashVariant("TINK", 4);
    public static final HashVariant CRUNCHY_4 = new HashVariant("CRUNCHY", 4);
    public static final HashVariant NO_PREFIX_4 = new HashVariant("NO_PREFIX", 4);
    public static final HashVariant TINK_5 = new HashVariant("TINK", 5);
    public static final HashVariant CRUNCHY_5 = new HashVariant("CRUNCHY", 5);
    public static final HashVariant NO_PREFIX_5 = new HashVariant("NO_PREFIX", 5);
    public static final HashVariant TINK_6 = new HashVariant("TINK", 6);
    public static final HashVariant NO_PREFIX_6 = new HashVariant("NO_PREFIX", 6);
    /**
     * Group 7 is the only group whose names appear nowhere else.
     */
    public static final HashVariant ASSUME_AES_GCM = new HashVariant("ASSUME_AES_GCM", 7);
    public static final HashVariant ASSUME_XCHACHA20POLY1305 = new HashVariant("ASSUME_XCHACHA20POLY1305", 7);
    public static final HashVariant ASSUME_CHACHA20POLY1305 = new HashVariant("ASSUME_CHACHA20POLY1305", 7);
    public static final HashVariant ASSUME_AES_CTR_HMAC = new HashVariant("ASSUME_AES_CTR_HMAC", 7);
    public static final HashVariant ASSUME_AES_EAX = new HashVariant("ASSUME_AES_EAX", 7);
    public static final HashVariant ASSUME_AES_GCM_SIV = new HashVariant("ASSUME_AES_GCM_SIV", 7);
    public static final HashVariant TINK_8 = new HashVariant("TINK", 8);
    public static final HashVariant NO_PREFIX_8 = new HashVariant("NO_PREFIX", 8);
    public static final HashVariant TINK_9 = new HashVariant("TINK", 9);
    public static final HashVariant NO_PREFIX_9 = new HashVariant("NO_PREFIX", 9);
    public static final HashVariant TINK_10 = new HashVariant("TINK", 10);
    public static final HashVariant CRUNCHY_10 = new HashVariant("CRUNCHY", 10);
    public static final HashVariant NO_PREFIX_10 = new HashVariant("NO_PREFIX", 10);

    /**
     * Group number. Constants with equal names can be told apart only by this field or by
     * reference.
     */
    public final int kind;
    public final String variantName;

    /**
     * Being public, it lets callers build instances outside the set above, and those never equal
     * the constants by reference.
     */
    public HashVariant(String name, int kind) {
        this.kind = kind;
        this.variantName = name;
    }

    /**
     * Returns only the name, so TINK_1 and TINK_2 both print as TINK and the group is lost in text
     * output.
     */
    @Override
    public final String toString() {
        return variantName;
    }
}
