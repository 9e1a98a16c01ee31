package registry;

import proto.KeyMaterialKind;

/**
 * Declares a key type: its type URL, the primitive its keys make and the kind of key material.
 */
public final class KeyTypeManager {
    public final String typeUrl;
    public final Class primitiveClass;
    public final KeyMaterialKind materialKind;

    public KeyTypeManager(String typeUrl, Class primitiveClass, KeyMaterialKind materialKind) {
        this.typeUrl = typeUrl;
        this.primitiveClass = primitiveClass;
        this.materialKind = materialKind;
    }
}
