/*
 * Confines the preview WebView to its own inline content and reports page state to Flutter. Any
 * resource request other than a data URL, and any navigation other than an about:blank# fragment,
 * schedules disposal; renderer loss and main-frame load errors are shown as errors.
 */
package app.bridge2;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SessionViewClient extends WebViewClient {
    public final HtmlPreviewView session;

    public SessionViewClient(HtmlPreviewView session) {
        this.session = session;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MethodChannel channel = session.channel;
        // Events from a replaced WebView or arriving after disposal are ignored.
        if (!session.disposed && session.webView == view) {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            String version = info != null ? info.versionName : null;
            // engineVersion is the installed WebView package's version name, or null when unknown.
            Map<String, Object> next = MapsKt.mapOf(new Pair("state", "loaded"), new Pair("engineVersion", version));
            if (!session.disposed) {
                session.state = next;
                channel.invokeMethod("state", next, null);
            }
            // Even after loaded is reported, a set posted flag is followed by a blocked state.
            if (session.posted.get()) channel.invokeMethod("state", MapsKt.mapOf(new Pair("state", "blocked")), null);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (session.webView == view) session.showError("RENDERER_GONE");
        // Returning true tells WebView the crash was handled, so the app process is not killed.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request != null ? request.getUrl() : null;
        // Returning null lets data: URLs load normally; every other request disposes the session
        // and gets an empty 403 response.
        if (Intrinsics.areEqual(uri != null ? uri.getScheme() : null, "data")) return null;
        session.scheduleDispose();
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request != null ? request.getUrl() : null;
        String value = uri != null ? uri.toString() : null;
        // Returning false lets only about:blank# fragment changes proceed; any other navigation is
        // cancelled and ends the session.
        if (StringsKt.startsWith(value != null ? value : "", "about:blank#", false)) return false;
        session.scheduleDispose();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource errors are ignored; only main-frame failures on the current WebView show
        // LOAD_FAILED.
        if (request != null && request.isForMainFrame()) {
            if (session.webView == view) session.showError("LOAD_FAILED");
        }
    }
}
