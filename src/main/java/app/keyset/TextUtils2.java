package app.keyset;

import crypto.core.KeyEntry;

import java.util.Objects;

/**
 * The parameters of an AES-CTR-HMAC AEAD key that LocationHelper.buildParameters builds: key, IV
 * and tag sizes in bytes, the output-prefix variant and the HMAC hash.
 */
public final class TextUtils2 extends KeyEntry {
    public final int aesKeySizeBytes;
    public final int hmacKeySizeBytes;
    public final int ivSizeBytes;
    public final int tagSizeBytes;
    public final HashVariant variant;
    public final HashVariant hashType;

    public TextUtils2(Integer aesKeySizeBytes, Integer hmacKeySizeBytes, Integer ivSizeBytes,
            Integer tagSizeBytes, HashVariant variant, HashVariant hashType) {
        this.aesKeySizeBytes = aesKeySizeBytes;
        this.hmacKeySizeBytes = hmacKeySizeBytes;
        this.ivSizeBytes = ivSizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
        this.hashType = hashType;
    }

    // Keys of the TINK and CRUNCHY variants carry an id prefix; NO_PREFIX keys do not.
    @Override
    public boolean hasIdRequirement() {
        return !"NO_PREFIX".equals(variant.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextUtils2)) {
            return false;
        }
        TextUtils2 that = (TextUtils2) o;
        return aesKeySizeBytes == that.aesKeySizeBytes && hmacKeySizeBytes == that.hmacKeySizeBytes
                && ivSizeBytes == that.ivSizeBytes && tagSizeBytes == that.tagSizeBytes
                && variant == that.variant && hashType == that.hashType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(TextUtils2.class, aesKeySizeBytes, hmacKeySizeBytes, ivSizeBytes,
                tagSizeBytes, variant, hashType);
    }
}
