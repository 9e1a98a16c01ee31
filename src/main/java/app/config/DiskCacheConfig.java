package app.config;

/**
 * The AES-CMAC type that AesCmacProtoSerialization's key serializer is registered for.
 */
public abstract class DiskCacheConfig {
}
