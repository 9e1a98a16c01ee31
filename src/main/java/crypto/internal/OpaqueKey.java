package crypto.internal;

import com.google.crypto.tink.proto.OutputPrefixType;

import crypto.core.KeyEntry;

/**
 * Key parameters no parser is registered for, kept in their serialized form.
 */
public final class OpaqueKey extends KeyEntry {
    public final SerializedKey serialization;

    public OpaqueKey(SerializedKey serialization) {
        this.serialization = serialization;
    }

    // Keys with an output prefix need an id.
    @Override
    public boolean hasIdRequirement() {
        return serialization.proto.template.getOutputPrefixType() != OutputPrefixType.RAW;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OpaqueKey
                && ((OpaqueKey) o).serialization.proto.template.equals(serialization.proto.template);
    }

    @Override
    public int hashCode() {
        return serialization.proto.template.hashCode();
    }
}
