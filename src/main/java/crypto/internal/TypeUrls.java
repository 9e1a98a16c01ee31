package crypto.internal;

import crypto.util.TypeId;

import registry.ProtoKeyTypes;

/**
 * Turns type URLs into lookup keys.
 */
public final class TypeUrls {

    private TypeUrls() {
    }

    // A type URL is printable ASCII (ProtoKeyTypes rejects anything else).
    public static TypeId toTypeId(String typeUrl) {
        ProtoKeyTypes.typeUrlOf(typeUrl);
        return new TypeId(typeUrl);
    }
}
