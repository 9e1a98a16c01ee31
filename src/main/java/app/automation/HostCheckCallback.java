package app.automation;

import android.os.Handler;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.bluetooth.PluginHandler;
import app.pages.PageStore;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Acts on PluginHandler.validateHttpsUrl's answer, on the host's handler thread. Made by
 * scheduleUrlCheck (no WebView yet): an allowed address opens the call's WebView through
 * ScreenControlTask. Made by appendVerifiedResult (the next search candidate): an allowed address
 * is loaded in the call's WebView. A refused address tries the next candidate when there is one,
 * else ends the call with URL_NOT_ALLOWED.
 */
public final class HostCheckCallback implements Function1<Object, Unit> {
    public final PluginHandler host;
    public final AtomicBoolean finished;
    public final WebView webView;
    public final String url;
    public final MethodChannel.Result result;
    public final String callId;
    public final PageStore cursor;
    public final TimeBudget budget;

    public HostCheckCallback(PluginHandler host, AtomicBoolean finished, WebView webView, String url, MethodChannel.Result result, String callId, PageStore cursor) {
        this.host = host;
        this.finished = finished;
        this.webView = webView;
        this.url = url;
        this.result = result;
        this.callId = callId;
        this.cursor = cursor;
        this.budget = null;
    }

    public HostCheckCallback(PluginHandler host, PageStore cursor, TimeBudget budget, MethodChannel.Result result, String callId, String url, AtomicBoolean finished) {
        this.host = host;
        this.finished = finished;
        this.webView = null;
        this.url = url;
        this.result = result;
        this.callId = callId;
        this.cursor = cursor;
        this.budget = budget;
    }

    @Override
    public Unit invoke(Object allowed) {
        final boolean ok = (Boolean) allowed;
        ((Handler) host.tertiary).post(() -> {
            if (finished.get()) {
                return;
            }
            if (ok) {
                if (webView == null) {
                    new ScreenControlTask(host, cursor, budget, result, callId, url, finished).run();
                } else {
                    webView.loadUrl(url);
                }
                return;
            }
            if (cursor != null && webView != null && host.loadNextUrl(callId, webView, finished, result, cursor)) {
                return;
            }
            PluginHandler.invokeWithDefaults(host, finished, result, "URL_NOT_ALLOWED", "\u7f51\u9875\u5730\u5740\u4e0d\u53ef\u8bfb\u53d6", callId, webView, 64);
        });
        return Unit.INSTANCE;
    }
}
