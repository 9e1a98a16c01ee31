package keyapi;

/**
 * A factory of keys of one type, handed to a SerializationHolder.
 */
public interface KeyFactory {
}
