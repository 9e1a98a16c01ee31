package crypto.internal;

import crypto.proto.KeyDataProto;
import crypto.util.TypeId;

/**
 * Key parameters in their serialized form, with the type id they are parsed by.
 */
public final class SerializedKey {
    public final KeyDataProto proto;
    public final TypeId typeId;

    public SerializedKey(KeyDataProto proto, TypeId typeId) {
        this.proto = proto;
        this.typeId = typeId;
    }
}
