package app.automation;

import android.os.Handler;
import android.webkit.WebView;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a boolean visibility result in a UrlResultTask and posts it to the host's handler, so the
 * check runs on that handler's thread rather than the caller's.
 */
public final class ResultCallback implements Function1 {
    public final PluginHandler host;
    public final AtomicBoolean done;
    public final WebView webView;
    public final String url;
    public final MethodChannel.Result channel;
    public final String tag;

    public ResultCallback(PluginHandler host, AtomicBoolean done, WebView webView, String url, MethodChannel.Result channel, String tag) {
        this.host = host;
        this.done = done;
        this.webView = webView;
        this.url = url;
        this.channel = channel;
        this.tag = tag;
    }

    @Override
    public Object invoke(Object result) {
        // The result must be a non-null Boolean. Anything else throws here, before anything is
        // posted.
        boolean visible = ((Boolean) result);
        UrlResultTask check = new UrlResultTask(done, visible, webView, url, host, channel, tag);
        ((Handler) host.tertiary).post(check);
        return Unit.INSTANCE;
    }

}
