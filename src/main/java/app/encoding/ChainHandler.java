package app.encoding;

/**
 * One step of an encoder chain: handles value for the given context.
 */
public interface ChainHandler {

    void handle(Object value, Object context);
}
