package registry;

import factory.IndexedFactory;

/**
 * A serializer registration: the class it serializes and the function that does it.
 */
public final class KeySerialization {
    public final Class type;
    public final IndexedFactory function;

    public KeySerialization(Class type, IndexedFactory function) {
        this.type = type;
        this.function = function;
    }
}
