package crypto.bytes;

/**
 * The raw bytes of a secret key.
 */
public final class KeyBytes {
    public final byte[] bytes;

    public KeyBytes(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
