package app.automation;

/** One candidate page of a browser search: the provider and the address built for the query. */
public final class SearchTarget {
    public final BrowserSearchProvider engine;
    public final String url;

    public SearchTarget(BrowserSearchProvider engine, String url) {
        this.engine = engine;
        this.url = url;
    }

    /** PluginHandler reads the engine as provider. */
    public BrowserSearchProvider getProvider() {
        return engine;
    }
}
