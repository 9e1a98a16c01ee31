package app.automation;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONTokener;

import app.bluetooth.PluginHandler;
import app.pages.PageStore;
import io.flutter.plugin.common.MethodChannel;

/**
 * One poll of a loaded search page for browserSearch: takes the page's HTML from the WebView and
 * has SearchResultTask parse it on the executor for the current provider. A newer load
 * (state.loadCount) or a finished call skips it.
 */
public final class PageHtmlFetcher implements Runnable {
    /** Returns the page's HTML; evaluateJavascript hands it back as a JSON string literal. */
    static final String READ_HTML_SCRIPT = "(function(){return document.documentElement?document.documentElement.outerHTML:'';})()";

    public final int requestId;
    public final int pollCount;
    public final PluginHandler bridge;
    public final PageStore state;
    public final TimeBudget budget;
    public final WebView webView;
    public final MethodChannel.Result callback;
    public final String callId;
    public final String url;
    public final AtomicBoolean cancelled;

    public PageHtmlFetcher(int requestId, int pollCount, PluginHandler bridge, PageStore state, TimeBudget budget, WebView webView, MethodChannel.Result callback, String callId, String url, AtomicBoolean cancelled) {
        this.requestId = requestId;
        this.pollCount = pollCount;
        this.bridge = bridge;
        this.state = state;
        this.budget = budget;
        this.webView = webView;
        this.callback = callback;
        this.callId = callId;
        this.url = url;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        if (cancelled.get() || requestId != state.loadCount) {
            return;
        }
        webView.evaluateJavascript(READ_HTML_SCRIPT, value -> {
            if (cancelled.get() || requestId != state.loadCount) {
                return;
            }
            String html;
            try {
                Object decoded = new JSONTokener(value == null ? "" : value).nextValue();
                html = decoded instanceof String ? (String) decoded : "";
            } catch (Exception e) {
                html = "";
            }
            BrowserSearchProvider provider = state.providers.get(state.index).engine;
            bridge.getExecutor().execute(new SearchResultTask(bridge, provider, html, url, cancelled, requestId, state, callback, callId, webView, pollCount, budget));
        });
    }
}
