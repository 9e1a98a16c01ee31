package app.automation;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;

/**
 * Acts on the check of an address a page navigated to, on the host's handler thread: an allowed
 * address is loaded in the call's WebView; any other ends the call with URL_NOT_ALLOWED.
 */
public final class UrlResultTask implements Runnable {
    public final AtomicBoolean done;
    public final boolean allowed;
    public final WebView webView;
    public final String url;
    public final PluginHandler host;
    public final MethodChannel.Result channel;
    public final String callId;

    public UrlResultTask(AtomicBoolean done, boolean allowed, WebView webView, String url, PluginHandler host, MethodChannel.Result channel, String callId) {
        this.done = done;
        this.allowed = allowed;
        this.webView = webView;
        this.url = url;
        this.host = host;
        this.channel = channel;
        this.callId = callId;
    }

    @Override
    public void run() {
        if (done.get()) {
            return;
        }
        if (allowed) {
            webView.loadUrl(url);
            return;
        }
        PluginHandler.invokeWithDefaults(host, done, channel, "URL_NOT_ALLOWED", "\u7f51\u9875\u8df3\u8f6c\u5230\u4e86\u4e0d\u53ef\u8bfb\u53d6\u7684\u5730\u5740", callId, webView, 64);
    }
}
