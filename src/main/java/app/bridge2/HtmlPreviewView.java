/*
 * Flutter platform view that renders a supplied HTML string in a restricted WebView and reports
 * its state to Dart over a per-view method channel. The constructor either loads the page or falls
 * back to an error text. dispose tears down only the WebView. close also marks the view disposed,
 * so showError stops updating state and stops sending it to Dart.
 */
package app.bridge2;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.channels.ChannelHandler;
import app.logging.LogFormatter;
import app.task.RunnableTask;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class HtmlPreviewView implements io.flutter.plugin.platform.PlatformView {
    public Map state;
    public WebView webView;
    public final FrameLayout container;
    public final MethodChannel channel;
    public final AtomicBoolean posted;
    public boolean disposed = false;
    public final AtomicBoolean released;

    public HtmlPreviewView(Context context, int viewId, BinaryMessenger binaryMessenger, String html) {
        this.container = new FrameLayout(context);
        this.channel = new MethodChannel(binaryMessenger, LogFormatter.format(viewId, "com.quatetra.azruiyoi/html_preview/"));
        this.posted = new AtomicBoolean(false);
        this.released = new AtomicBoolean(false);
        // state starts as loading, and within this class only showError replaces it.
        this.state = MapsKt.mapOf(new Pair("state", "loading"));
        this.channel.setMethodCallHandler(new ChannelHandler(9, this));
        // Null, blank and over-limit HTML all fall through to the HTML_TOO_LARGE error. A failure
        // while building the WebView gives HOST_UNAVAILABLE instead.
        if (html != null && !StringsKt.isBlank(html)) {
            byte[] bytes = html.getBytes(Charsets.UTF_8);
            // At most 2 MiB of HTML is rendered
            if (bytes.length <= 2097152) {
                try {
                    loadHtml(context, html);
                    return;
                } catch (Exception e) {
                    showError("HOST_UNAVAILABLE");
                    return;
                }
            }
        }
        showError("HTML_TOO_LARGE");
    }

    public final void loadHtml(Context context, String str) {
        WebView webView = new WebView(context);
        this.webView = webView;
        webView.setBackgroundColor(-1);
        WebSettings settings = webView.getSettings();
        // Scripts may run, but storage, file and content access, network loads, caching, mixed
        // content, popups, unprompted media and geolocation are turned off. Cache mode 2 is
        // LOAD_NO_CACHE and mixed content mode 1 is MIXED_CONTENT_NEVER_ALLOW.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(true);
        settings.setCacheMode(2);
        settings.setMixedContentMode(1);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setGeolocationEnabled(false);
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setWebChromeClient(new SessionChromeClient(this, webView));
        webView.setWebViewClient(new SessionViewClient(this));
        // The render process client API exists only from Android Q (API 29), so older devices get
        // no unresponsive-renderer handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.setWebViewRenderProcessClient(new RenderProcessWatcher(this));
        }
        FrameLayout frameLayout = this.container;
        frameLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // With a null base URL the page loads as about:blank, and the content is passed as UTF-8
        // text/html.
        webView.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
    }

    public final void showError(String str) {
        // The WebView is destroyed first, and then every child of the container is replaced by a
        // padded message.
        dispose();
        FrameLayout frameLayout = this.container;
        frameLayout.removeAllViews();
        TextView textView = new TextView(frameLayout.getContext());
        textView.setText("网页预览暂时不可用，请重新运行或查看源码。");
        textView.setPadding(24, 24, 24, 24);
        frameLayout.addView(textView);
        Map errorState = MapsKt.mapOf(new Pair("state", "error"), new Pair("code", str));
        // After close the message is still shown, but neither state nor the channel is touched.
        if (this.disposed) {
            return;
        }
        this.state = errorState;
        this.channel.invokeMethod("state", errorState, null);
    }

    public final void dispose() {
        // webView is nulled first so that repeat calls are no-ops and so that
        // RenderProcessWatcher, which compares against this field, ignores callbacks from the old
        // WebView.
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        this.webView = null;
        FrameLayout frameLayout = this.container;
        frameLayout.removeView(webView);
        // The WebView is detached from the layout, stopped and paused, and its chrome client is
        // removed before destroy.
        webView.stopLoading();
        webView.onPause();
        webView.setWebChromeClient(null);
        webView.destroy();
    }

    @Override
    public final android.view.View getView() {
        return this.container;
    }

    // The state map, resourcesBlocked and hasScriptError are what the status call reports: posted
    // is set when a blocked resource or navigation schedules the dispose, released when a script
    // error was reported.
    public final Map getStatus() {
        return this.state;
    }

    public final AtomicBoolean getResourcesBlocked() {
        return this.posted;
    }

    public final AtomicBoolean getHasScriptError() {
        return this.released;
    }

    // Dart closes the preview: no state is sent after this, the channel stops answering and the
    // WebView is destroyed.
    public final void close() {
        this.disposed = true;
        this.channel.setMethodCallHandler(null);
        dispose();
    }

    public final void scheduleDispose() {
        // compareAndSet lets only the first caller post the task. posted is never cleared in this
        // class, so the task is posted at most once per view.
        if (this.posted.compareAndSet(false, true)) {
            RunnableTask runnableTask = new RunnableTask(10, this);
            FrameLayout frameLayout = this.container;
            frameLayout.post(runnableTask);
        }
    }
}
