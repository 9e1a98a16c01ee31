package com.quatetra.azruiyoi.jobs;

import com.quatetra.azruiyoi.FreshProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlPreviewJobTest {
    private static final String TYPE = "com.quatetra.azruiyoi/html_preview";

    @Before
    public void freshEngine() {
        FreshProcess.start();
    }

    /**
     * A preview view the Dart side creates on flutter/platform_views renders its html in a WebView with network and file
     * access off, and says loaded once the page finishes; a network request from the page is refused, shows up in status and
     * is posted to Dart as blocked; close answers null and the view's channel goes away. Oversized html shows HTML_TOO_LARGE.
     */
    @Test
    public void previewRendersSandboxedHtmlAndReportsItsStatus() {
        AppHarness app = new AppHarness();
        String html = "<html><body><h1>Hi</h1><img src=\"https://tracker.example.com/p.png\"></body></html>";
        assertEquals("success", app.call("flutter/platform_views", "create", Map.of("id", 3, "viewType", TYPE, "params", Map.of("html", html))).kind);
        ViewGroup flutterView = app.activity.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) flutterView.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkLoads());
        assertFalse(web.getSettings().getAllowFileAccess());

        // The page finishes, and the view says so to Dart.
        assertTrue(app.dart.messagesToDart().stream().anyMatch(m -> m.toString().equals(TYPE + "/3 state {state=loaded, engineVersion=null}")));
        DartExecutor.Reply loaded = app.call(TYPE + "/3", "status", null);
        assertEquals("success", loaded.kind);
        assertEquals("loaded", ((Map<?, ?>) loaded.value).get("state"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) loaded.value).get("resourcesBlocked"));

        WebResourceResponse refused = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://tracker.example.com/p.png"));
        assertEquals(403, refused.getStatusCode());
        DartExecutor.Reply blocked = app.call(TYPE + "/3", "status", null);
        assertEquals(Boolean.TRUE, ((Map<?, ?>) blocked.value).get("resourcesBlocked"));
        DartExecutor.Message posted = app.dart.messagesToDart().get(app.dart.messagesToDart().size() - 1);
        assertEquals(TYPE + "/3 state {state=blocked}", posted.toString());

        DartExecutor.Reply close = app.call(TYPE + "/3", "close", null);
        assertEquals("success", close.kind);
        assertEquals(null, close.value);
        assertEquals("missingPlugin", app.call(TYPE + "/3", "status", null).kind);

        int mark = app.dart.messagesToDart().size();
        app.call("flutter/platform_views", "create", Map.of("id", 4, "viewType", TYPE, "params", Map.of("html", "x".repeat(2 * 1024 * 1024 + 1))));
        List<DartExecutor.Message> sent = app.dart.messagesToDart().subList(mark, app.dart.messagesToDart().size());
        assertEquals(1, sent.size());
        assertEquals(TYPE + "/4", sent.get(0).channel);
        assertEquals("state", sent.get(0).method);
        assertEquals(Map.of("state", "error", "code", "HTML_TOO_LARGE"), sent.get(0).arguments);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
