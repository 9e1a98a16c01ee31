package app.automation;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;

/**
 * Ends a browser call with an error, once (PluginHandler.postLoad posts it): the call's WebView,
 * when there is one, is released and the result answers code, message and details.
 */
public final class CompletionTask implements Runnable {
    public final AtomicBoolean finished;
    public final String callId;
    public final WebView webView;
    public final PluginHandler host;
    public final MethodChannel.Result result;
    public final String code;
    public final String message;
    public final Object details;

    public CompletionTask(AtomicBoolean finished, String callId, WebView webView, PluginHandler host, MethodChannel.Result result, String code, String message, Object details) {
        this.finished = finished;
        this.callId = callId;
        this.webView = webView;
        this.host = host;
        this.result = result;
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public void run() {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        if (webView != null && callId != null) {
            host.releaseWebView(webView, callId);
        }
        result.error(code, message, details);
    }
}
