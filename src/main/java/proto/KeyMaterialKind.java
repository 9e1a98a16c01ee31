package proto;

/**
 * What kind of key material a key type holds, as Tink's KeyData.KeyMaterialType names them.
 */
public enum KeyMaterialKind {
    UNKNOWN_KEYMATERIAL,
    SYMMETRIC,
    ASYMMETRIC_PRIVATE,
    ASYMMETRIC_PUBLIC,
    REMOTE
}
