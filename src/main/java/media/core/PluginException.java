package media.core;

/**
 * A failure event of a plugin, carrying what it was about in payload.
 */
public class PluginException extends Exception {
    public final Object payload;

    public PluginException(String message, Object payload) {
        super(message);
        this.payload = payload;
    }
}
