package secret;

/**
 * The secret bytes of a key; the array is copied in and never handed out.
 */
public final class SecretKeyBytes {
    private final byte[] bytes;

    public SecretKeyBytes(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
