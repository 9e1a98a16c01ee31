package app.loader;

/**
 * The container a LoaderProvider is asked from.
 */
public interface WebViewLoader {
}
