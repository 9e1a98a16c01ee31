/*
 * Watches the preview WebView's render process and turns an unresponsive renderer into the
 * RENDERER_UNRESPONSIVE error.
 */
package app.bridge2;

import android.webkit.WebView;
import android.webkit.WebViewRenderProcess;
import android.webkit.WebViewRenderProcessClient;

public final class RenderProcessWatcher extends WebViewRenderProcessClient {
    public final HtmlPreviewView owner;

    public RenderProcessWatcher(HtmlPreviewView htmlPreviewView) {
        this.owner = htmlPreviewView;
    }

    @Override // android.webkit.WebViewRenderProcessClient
    public final void onRenderProcessResponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
    }

    @Override // android.webkit.WebViewRenderProcessClient
    public final void onRenderProcessUnresponsive(WebView webView, WebViewRenderProcess webViewRenderProcess) {
        HtmlPreviewView htmlPreviewView = this.owner;
        // The identity check ignores reports from a WebView that the view has already disposed or
        // replaced.
        if (htmlPreviewView.webView == webView) {
            htmlPreviewView.showError("RENDERER_UNRESPONSIVE");
        }
    }
}
