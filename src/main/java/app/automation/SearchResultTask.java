package app.automation;

import android.os.Handler;
import android.webkit.WebView;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.CollectionsKt;
import app.dispatch.UnhandledNextAction;
import kotlin.Result.Failure;
import app.pages.PageStore;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultTask implements Runnable {
    public final int kind;
    public final PluginHandler bridge;
    public final BrowserSearchProvider provider;
    public final String query;
    public final String url;
    public final AtomicBoolean cancelled;
    public final int requestId;
    public final PageStore state;
    public final MethodChannel.Result callback;
    public final Object payload; // kind 0: String query; kind 1: SearchPageResult
    public final WebView webView;
    public final int pollCount;

    public final TimeBudget budget;

    /** kind 0: parses the page and posts the result. */
    public SearchResultTask(final PluginHandler bridge, final BrowserSearchProvider provider, final String query, final String url, final AtomicBoolean cancelled, final int requestId, final PageStore state, final MethodChannel.Result callback, final String query2, final WebView webView, final int pollCount, final TimeBudget budget) {
        this.kind = 0;
        this.bridge = bridge;
        this.provider = provider;
        this.query = query;
        this.url = url;
        this.cancelled = cancelled;
        this.requestId = requestId;
        this.state = state;
        this.callback = callback;
        this.payload = query2;
        this.webView = webView;
        this.pollCount = pollCount;
        this.budget = budget;
    }

    /** kind 1: handles the parsed result. */
    public SearchResultTask(final AtomicBoolean cancelled, final int requestId, final PageStore state, final SearchPageResult result, final PluginHandler bridge, final MethodChannel.Result callback, final String query, final WebView webView, final int pollCount, final TimeBudget budget, final String url, final BrowserSearchProvider provider) {
        this.kind = 1;
        this.cancelled = cancelled;
        this.requestId = requestId;
        this.state = state;
        this.payload = result;
        this.bridge = bridge;
        this.callback = callback;
        this.query = query;
        this.webView = webView;
        this.pollCount = pollCount;
        this.budget = budget;
        this.url = url;
        this.provider = provider;
    }

    @Override
    public void run() {
        // JSONObject.put declares a checked JSONException; it is rethrown unchanged
        try {
            switch (this.kind) {
                case 0: {
                    final BrowserSearchProvider provider = this.provider;
                    final String query = this.query;
                    final String url = this.url;
                    final String query2 = (String) this.payload;
                    Object runCatching;
                    try {
                        Intrinsics.checkNotNull(query);
                        runCatching = SearchResultParser.parse(provider, query, url);
                    } catch (Throwable throwable) {
                        runCatching = ResultKt.createFailure(throwable);
                    }
                    final SearchPageResult parsed = (SearchPageResult) (runCatching instanceof Failure ? null : runCatching);
                    ((Handler) this.bridge.handler).post(new SearchResultTask(this.cancelled, this.requestId, this.state, parsed, this.bridge, this.callback, query2, this.webView, this.pollCount, this.budget, url, provider));
                    break;
                }
                default: {
                    final SearchPageResult result = (SearchPageResult) this.payload;
                    if (this.cancelled.get() || this.requestId != this.state.loadCount) break;
                    final PluginHandler bridge = this.bridge;
                    final AtomicBoolean kind = this.cancelled;
                    final MethodChannel.Result callback = this.callback;
                    final String query3 = this.query;
                    final WebView webView = this.webView;
                    if (result == null) {
                        bridge.postLoad(kind, callback, "SEARCH_PARSE_FAILED", "\u641c\u7d22\u9875\u9762\u672a\u80fd\u6b63\u786e\u89e3\u6790", query3, webView, this.state.snapshot());
                        break;
                    }
                    boolean contains = result.explicitNoResults;
                    final boolean blocked = result.blocked;
                    final List<BrowserSearchResult> results = result.results;
                    final JSONObject object = new JSONObject();
                    ArrayList<JSONObject> array = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(results, 10));
                    for (final Iterator<BrowserSearchResult> iterator = results.iterator(); iterator.hasNext(); ) {
                        final BrowserSearchResult item = iterator.next();
                        array.add(new JSONObject().put("title", item.title).put("url", item.url).put("snippet", item.snippet));
                    }
                    object.put("results", new JSONArray(array));
                    object.put("blocked", blocked);
                    object.put("explicitNoResults", contains);
                    object.put("parseFailed", results.isEmpty() && !blocked && !contains);
                    object.put("finalUrl", this.url);
                    object.put("provider", this.provider.id);
                    object.put("attemptedProviders", new JSONArray((ArrayList) this.state.attempted));
                    final boolean hasNextProvider = (this.state.index + 1 < ((ArrayList) this.state.providers).size());
                    final TimeBudget budget = this.budget;
                    final boolean expired = budget.isExpired();
                    // Empty results: give up on timeout, wait and re-parse, or try the next provider
                    NextAction action = NextAction.COMPLETE;
                    if (results.isEmpty()) {
                        if (expired) {
                            action = NextAction.TIMEOUT;
                        } else if (!blocked && !contains && this.pollCount < 7) {
                            action = NextAction.POLL;
                        } else if (hasNextProvider) {
                            action = NextAction.NEXT_PROVIDER;
                        }
                    }
                    switch (action) {
                        case COMPLETE:
                            if (this.cancelled.compareAndSet(false, true)) {
                                this.bridge.releaseWebView(this.webView, this.query);
                                this.callback.success(PluginHandler.jsonToMap(object));
                                break;
                            }
                            break;
                        case POLL: {
                            final int n = this.pollCount + 1;
                            if (!this.budget.isExpired()) {
                                final PluginHandler pluginHandler = this.bridge;
                                final Handler handler = (Handler) pluginHandler.handler;
                                final int requestID = this.requestId;
                                final PageHtmlFetcher fetcher = new PageHtmlFetcher(requestID, n, pluginHandler, this.state, this.budget, webView, this.callback, query3, this.url, this.cancelled);
                                final long delay = (n == 0) ? 250L : 400L;
                                final long remaining = this.budget.remainingMs();
                                handler.postDelayed(fetcher, Math.min(delay, remaining));
                                break;
                            }
                            break;
                        }
                        case NEXT_PROVIDER:
                            this.bridge.loadNextUrl(this.query, this.webView, this.cancelled, this.callback, this.state);
                            break;
                        case TIMEOUT:
                            break;
                        default:
                            throw new UnhandledNextAction();
                    }
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw SearchResultTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
