package L5;

import android.net.Uri;

import kotlin.jvm.functions.Function1;

/**
 * Builds the search page address of one provider from a query. Kind 13: Bing, kind 14:
 * DuckDuckGo's HTML page. The query is URL-encoded.
 */
public final class s_2 implements Function1<String, String> {
    public final int kind;

    public s_2(int kind) {
        this.kind = kind;
    }

    @Override
    public String invoke(String query) {
        String encoded = Uri.encode(query);
        switch (this.kind) {
            case 13:
                return "https://www.bing.com/search?q=" + encoded;
            default:
                return "https://html.duckduckgo.com/html/?q=" + encoded;
        }
    }
}
