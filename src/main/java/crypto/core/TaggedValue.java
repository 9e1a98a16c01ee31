package crypto.core;

/**
 * A value with the kind it was made for (2: a key template's parameters; for KeysetStorage, the
 * stream a keyset is read from).
 */
public final class TaggedValue {
    public final int kind;
    public final Object value;

    public TaggedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
