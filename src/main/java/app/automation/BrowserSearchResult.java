package app.automation;

/** One search hit as sent to Dart: title, HTTPS address and snippet. */
public final class BrowserSearchResult {
    public final String title;
    public final String url;
    public final String snippet;

    public BrowserSearchResult(String title, String url, String snippet) {
        this.title = title;
        this.url = url;
        this.snippet = snippet;
    }
}
