package crypto.proto;

import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/**
 * A serialized key template (Tink's KeyTemplate proto): the key type URL and its parameters.
 */
public final class KeyDataProto {
    public final KeyTemplate template;

    public KeyDataProto(KeyTemplate template) {
        this.template = template;
    }

    public static KeyDataProto parseFrom(byte[] bytes, ExtensionRegistryLite registry)
            throws InvalidProtocolBufferException {
        return new KeyDataProto(KeyTemplate.parseFrom(bytes, registry));
    }

    public String typeUrl() {
        return template.getTypeUrl();
    }

    // The serialized bytes.
    public byte[] e() {
        return template.toByteArray();
    }
}
