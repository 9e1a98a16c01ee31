/*
 * Holds nothing, because the constructor ignores both its KeyFactory and its int arguments.
 */
package crypto.tink;

import keyapi.KeyFactory;

public final class SerializationHolder {
    public SerializationHolder(KeyFactory parser, int value) {}
}
