package crypto.internal;

import crypto.core.KeyEntry;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * The parsers (by ParserKey) and serializers (by parameters class) a SerializationRegistry holds.
 */
public final class RegistryState {
    public final Map<ParserKey, Parser> parsers = new HashMap<>();
    public final Map<Class, Serializer> serializers = new HashMap<>();

    public interface Parser {
        KeyEntry parse(SerializedKey serialized) throws GeneralSecurityException;
    }

    public interface Serializer {
        SerializedKey serialize(KeyEntry parameters) throws GeneralSecurityException;
    }
}
