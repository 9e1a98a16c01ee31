package crypto.internal;

import crypto.core.KeyEntry;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns serialized key parameters into parameter objects and back, through the parsers and
 * serializers of the current state.
 */
public final class SerializationRegistry {
    public static final SerializationRegistry instance = new SerializationRegistry();

    public final AtomicReference<RegistryState> current = new AtomicReference<>(new RegistryState());

    public KeyEntry parse(SerializedKey serialized) throws GeneralSecurityException {
        RegistryState.Parser parser =
                current.get().parsers.get(new ParserKey(SerializedKey.class, serialized.typeId));
        if (parser == null) {
            throw new GeneralSecurityException("No parser for " + serialized.typeId + " available");
        }
        return parser.parse(serialized);
    }

    public Object serialize(KeyEntry parameters) throws GeneralSecurityException {
        RegistryState.Serializer serializer = current.get().serializers.get(parameters.getClass());
        if (serializer == null) {
            throw new GeneralSecurityException("No serializer for " + parameters.getClass() + " available");
        }
        return serializer.serialize(parameters);
    }
}
