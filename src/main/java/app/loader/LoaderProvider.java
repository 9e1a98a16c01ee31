package app.loader;

/**
 * Gives a value for the container it is asked from.
 */
public interface LoaderProvider {

    Object get(WebViewLoader loader);
}
