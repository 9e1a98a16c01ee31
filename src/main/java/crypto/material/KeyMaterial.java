package crypto.material;

/**
 * The secret part of a key; value holds its KeyBytes.
 */
public final class KeyMaterial {
    public final Object value;

    public KeyMaterial(Object value) {
        this.value = value;
    }
}
