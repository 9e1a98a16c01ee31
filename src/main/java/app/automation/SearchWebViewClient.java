/*
 * Keeps a search WebView to main-frame and sub-resource requests that are HTTPS GETs to hosts the
 * controller allows. Everything else gets an empty 403. Navigation and finished pages pass through
 * the controller's validateHttpsUrl with a callback. Main-frame network, HTTP and TLS errors first
 * try the controller's next URL when config is present. Otherwise they report an error code
 * through postLoad. The shared finished flag stops any work once the search has ended.
 */
package app.automation;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bluetooth.PluginHandler;
import app.pages.PageStore;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 搜索用 WebViewClient。
 *
 * <p>只放行控制器允许的 HTTPS GET 请求，并把页面错误交给控制器处理。</p>
 */
public final class SearchWebViewClient extends WebViewClient {

    public final PluginHandler controller;

    /**
     * Shared with the controller and the callbacks. Once set, page events and errors are ignored,
     * so nothing is reported twice.
     */
    public final AtomicBoolean finished;

    public final MethodChannel.Result session;

    public final String engineName;

    public final PageStore config;

    public final WebView webView;

    public final AtomicInteger counter;

    public final TimeBudget listener;

    public SearchWebViewClient(PluginHandler controller, AtomicBoolean finished, MethodChannel.Result session, String engineName, PageStore config, WebView webView, AtomicInteger counter, TimeBudget listener) {
        this.controller = controller;
        this.finished = finished;
        this.session = session;
        this.engineName = engineName;
        this.config = config;
        this.webView = webView;
        this.counter = counter;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String loadedUrl) {
        // A page that finishes after the search has ended is ignored. Otherwise the loaded URL is
        // checked before the callback deals with the page.
        if (finished.get()) {
            return;
        }
        controller.validateHttpsUrl(loadedUrl, new UrlCheckCallback(
                        controller, finished, session, engineName, view, config, counter, loadedUrl,
                        listener));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from sub-resources are ignored. Only a failed main document ends or redirects the
        // search.
        if (!request.isForMainFrame() || finished.get()) {
            return;
        }
        // When config exists, loadNextUrl returning true means another URL took over, and no error
        // is reported.
        if (config != null && controller.loadNextUrl(engineName, view, finished, session, config)) {
            return;
        }
        int code = error.getErrorCode();
        // A timeout maps to WEB_PAGE_TIMEOUT, which is the only code with a user message. A failed
        // host lookup maps to DNS_ERROR, and any other code to NETWORK_ERROR.
        String msg =
                code == WebViewClient.ERROR_TIMEOUT
                        ? "WEB_PAGE_TIMEOUT"
                        : code == WebViewClient.ERROR_HOST_LOOKUP ? "DNS_ERROR" : "NETWORK_ERROR";
        String detail = "WEB_PAGE_TIMEOUT".equals(msg) ? "网页加载超时，请稍后重试" : "";
        PageStore mc = config;
        Map<String, Object> cMap = mc != null ? mc.c() : null;
        controller.postLoad(finished, session, msg, detail, engineName, view, cMap);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse httpErrorResponse) {
        if (!request.isForMainFrame() || finished.get()) {
            return;
        }
        if (config != null && controller.loadNextUrl(engineName, view, finished, session, config)) {
            return;
        }
        String errorCode = "HTTP_ERROR";
        String errorMessage = "";
        // Status 403 and 429 both become SEARCH_BLOCKED with a message. Any other status stays
        // HTTP_ERROR with an empty message.
        switch (httpErrorResponse.getStatusCode()) {
            case 403:
            case 429:
                errorCode = "SEARCH_BLOCKED";
                errorMessage = "网页服务暂时无法完成搜索，请稍后重试";
            default:
                break;
        }
        PageStore mc = config;
        Map<String, Object> cMap = mc != null ? mc.c() : null;
        // The HTTP status is added to the context map from config. If config has a key named
        // httpStatus, this value replaces it.
        controller.postLoad(
                finished,
                session,
                errorCode,
                errorMessage,
                engineName,
                view,
                MapsKt.plus(
                        cMap != null ? cMap : MapsKt.emptyMap(),
                        MapsKt.mapOf(
                                new Pair(
                                        "httpStatus", httpErrorResponse.getStatusCode()))));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is cancelled first, so the WebView never goes ahead over a failed
        // certificate. This holds whether or not a fallback URL is tried.
        handler.cancel();
        if (config != null && controller.loadNextUrl(engineName, webView, finished, session, config)) {
            return;
        }
        // Reports TLS_ERROR with an empty detail. The remaining argument takes its default. This
        // uses the stored webView rather than the view parameter.
        PluginHandler.postLoad$default(controller, finished, session, "TLS_ERROR", "", engineName, webView, 64);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri u = request.getUrl();
        String scheme = u.getScheme();
        // The method match is exact and case-sensitive. Any non-GET method or non-HTTPS scheme
        // gets an empty 403 instead of a network request.
        if (!Objects.equals(request.getMethod(), "GET")
                || !Objects.equals(scheme, "https")) {
            return new WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    403,
                    "Blocked",
                    MapsKt.emptyMap(),
                    new ByteArrayInputStream(new byte[0]));
        }
        String host = u.getHost();
        // A missing host is passed as an empty string. Whether the request is for the main frame
        // is passed along, so the controller can treat sub-resources separately.
        if (!controller.isHostAllowed(host != null ? host : "", request.isForMainFrame())) {
            return new WebResourceResponse(
                    "text/plain",
                    "utf-8",
                    403,
                    "Blocked",
                    MapsKt.emptyMap(),
                    new ByteArrayInputStream(new byte[0]));
        }
        // Returning null lets the WebView load the request normally.
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Sub-frame navigations are not overridden, but their requests still pass through
        // shouldInterceptRequest.
        if (!request.isForMainFrame()) {
            return false;
        }
        String method = request.getMethod();
        if (!Objects.equals(method, "GET")) {
            return true;
        }
        String url = request.getUrl().toString();
        controller.validateHttpsUrl(
                url, new ResultCallback(controller, finished, view, url, session, engineName));
        // Returning true means the WebView never navigates on its own here. Whether the URL is
        // loaded is up to the ResultCallback given to validateHttpsUrl.
        return true;
    }
}
