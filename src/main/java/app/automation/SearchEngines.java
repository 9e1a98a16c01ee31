package app.automation;

import java.util.List;

/** The providers browserSearch tries, in order: those whose result pages SearchResultParser reads. */
public final class SearchEngines {
    @SuppressWarnings("unchecked")
    public static final List<BrowserSearchProvider> all = SearchResultParser.PROVIDERS;

    private SearchEngines() {
    }
}
