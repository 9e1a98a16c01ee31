package app.config;

/**
 * The HMAC key type that HmacProtoSerialization's key serializer is registered for.
 */
public abstract class CacheConfig {
}
