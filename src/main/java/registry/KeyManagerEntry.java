package registry;

import com.google.crypto.tink.util.Bytes;

import factory.IndexedFactory;

/**
 * A parser registration: the type URL it reads and the function that does it.
 */
public final class KeyManagerEntry {
    public final Bytes typeUrl;
    public final IndexedFactory function;

    public KeyManagerEntry(Bytes typeUrl, IndexedFactory function) {
        this.typeUrl = typeUrl;
        this.function = function;
    }
}
