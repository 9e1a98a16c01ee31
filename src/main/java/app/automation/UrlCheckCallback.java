package app.automation;

import android.os.Handler;
import android.webkit.WebView;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.pages.PageStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles the result of the URL permission check. A disallowed URL ends the request, and an
 * allowed one schedules the next poll on the host's handler.
 */
public final class UrlCheckCallback implements Function1 {
    public final PluginHandler host;
    public final AtomicBoolean done;
    public final MethodChannel.Result channel;
    public final String url;
    public final WebView webView;
    public final PageStore counter;
    public final AtomicInteger attempts;
    public final String tag;
    public final TimeBudget retryPolicy;

    public UrlCheckCallback(PluginHandler host, AtomicBoolean done, MethodChannel.Result channel, String url, WebView webView, PageStore counter, AtomicInteger attempts, String tag, TimeBudget retryPolicy) {
        this.host = host;
        this.done = done;
        this.channel = channel;
        this.url = url;
        this.webView = webView;
        this.counter = counter;
        this.attempts = attempts;
        this.tag = tag;
        this.retryPolicy = retryPolicy;
    }

    @Override
    public Object invoke(Object allowed) {
        Handler postHandler = (Handler) host.tertiary;
        boolean ok = ((Boolean) allowed);
        AtomicBoolean doneFlag = done;
        MethodChannel.Result ch = channel;
        String targetUrl = url;
        WebView wv = webView;
        if (!ok) {
            PluginHandler.invokeWithDefaults(host, doneFlag, ch, "URL_NOT_ALLOWED", "\u7f51\u9875\u8df3\u8f6c\u5230\u4e86\u4e0d\u53ef\u8bfb\u53d6\u7684\u5730\u5740", targetUrl, wv, 64);
        } else {
            PageStore ctr = counter;
            // Without a PageStore, the attempt counter numbers the load and a ChallengeDetector
            // runs. With one, the store's loadCount numbers it and a PageHtmlFetcher runs.
            if (ctr == null) {
                AtomicInteger attemptCount = attempts;
                int loadSeq = attemptCount.incrementAndGet();
                String tag2 = tag;
                TimeBudget tb = retryPolicy;
                // Once the budget is spent, nothing is scheduled and the request is left as it is.
                if (!tb.isExpired()) {
                    PageTextRetryTask check = new PageTextRetryTask(loadSeq, 0, host, tb, wv, ch, tag2, null, targetUrl, doneFlag, attemptCount);
                    long remaining = tb.remainingMillis();
                    // The delay is capped by the remaining budget. With 300 ms left, the check
                    // runs after 300 ms instead of 500.
                    postHandler.postDelayed(check, 500L <= remaining ? 500L : remaining);
                }
            } else {
                int loadSeq = ++ctr.loadCount;
                String tag2 = tag;
                TimeBudget tb = retryPolicy;
                AtomicBoolean d2 = doneFlag;
                if (!tb.isExpired()) {
                    PageHtmlFetcher poll = new PageHtmlFetcher(loadSeq, 0, host, ctr, tb, wv, ch, targetUrl, tag2, d2);
                    long remaining = tb.remainingMillis();
                    postHandler.postDelayed(poll, 250L <= remaining ? 250L : remaining);
                }
            }
        }
        return Unit.INSTANCE;
    }

}
