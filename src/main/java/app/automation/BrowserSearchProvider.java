package app.automation;

import kotlin.jvm.functions.Function1;

/**
 * One web search provider: its id, how its search address is built from a query, and the CSS
 * selectors of a result, its link and its snippet on the result page.
 */
public final class BrowserSearchProvider {
    public final String id;
    public final Function1<String, String> urlBuilder;
    public final String resultSelector;
    public final String linkSelector;
    public final String snippetSelector;

    public BrowserSearchProvider(String id, Function1<String, String> urlBuilder, String resultSelector, String linkSelector, String snippetSelector) {
        this.id = id;
        this.urlBuilder = urlBuilder;
        this.resultSelector = resultSelector;
        this.linkSelector = linkSelector;
        this.snippetSelector = snippetSelector;
    }

    public String buildUrl(String query) {
        return urlBuilder.invoke(query);
    }
}
