package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.automation.BrowserSearchProvider;
import app.automation.CapabilityPlugin;
import app.automation.BrowserSearchResult;
import app.automation.SearchPageResult;
import app.automation.SearchResultParser;
import app.bluetooth.PluginHandler;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Web search results and page reading for the assistant (the WebView played by Robolectric, no network), network availability. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    private static Map<String, Object> read(String url, String callId) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("callId", callId);
        return args;
    }

    @Test
    public void pageReadingRefusesAddressesThatAreNotPublicHttps() {
        AppHarness app = new AppHarness();
        // Refused before any lookup: a local name, and a plain-http address.
        DartExecutor.Reply local = app.call(CAPABILITY, "browserReadPage", read("https://printer.local/status", "call-1"));
        assertEquals(local.toString(), "URL_NOT_ALLOWED", local.errorCode);
        DartExecutor.Reply plain = app.call(CAPABILITY, "browserReadPage", read("http://example.invalid/", "call-2"));
        assertEquals(plain.toString(), "URL_NOT_ALLOWED", plain.errorCode);
        DartExecutor.Reply empty = app.call(CAPABILITY, "browserReadPage", read("  ", "call-3"));
        assertEquals("INVALID_ARGUMENT", empty.errorCode);
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("callId", "call-1");
        // No read runs under that id any more.
        assertEquals(Boolean.FALSE, app.call(CAPABILITY, "cancelBrowserCall", cancel).value);
    }

    /** Runs the main looper, 50 ms of its time a step, until done holds (the host check runs on a worker). */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void aPublicPageIsReadAndARunningReadCanBeCancelled() throws Exception {
        AppHarness app = new AppHarness();
        CapabilityPlugin plugin = (CapabilityPlugin) app.activity.getFlutterEngine().getPlugins().get(CapabilityPlugin.class);
        PluginHandler bridge = plugin.getBridge().getDelegate().getBrowserBridge();
        String url = "https://198.51.99.20/article";

        DartExecutor.Reply read = app.dart.dartCall(CAPABILITY, "browserReadPage", read(url, "read-1"));
        pumpUntil(() -> bridge.activeCalls.containsKey("read-1"));
        WebView page = bridge.activeCalls.get("read-1").webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        pumpUntil(() -> shadowOf(page).getLastEvaluatedJavascriptCallback() != null);
        String text = new JSONObject().put("title", "Article").put("text", "Plain   words here").put("blocked", false).toString();
        // The first read is followed by a second half a second later.
        ValueCallback<String> first = shadowOf(page).getLastEvaluatedJavascriptCallback();
        long firstReadAt = SystemClock.uptimeMillis();
        first.onReceiveValue(JSONObject.quote(text));
        pumpUntil(() -> shadowOf(page).getLastEvaluatedJavascriptCallback() != first);
        assertTrue(SystemClock.uptimeMillis() - firstReadAt < 900);
        // The text is taken once two reads in a row agree.
        for (int i = 0; i < 5 && !read.done; i++) {
            ValueCallback<String> reader = shadowOf(page).getLastEvaluatedJavascriptCallback();
            reader.onReceiveValue(JSONObject.quote(text));
            pumpUntil(() -> read.done || shadowOf(page).getLastEvaluatedJavascriptCallback() != reader);
        }
        assertEquals(read.toString(), "success", read.kind);
        assertEquals("Article", ((Map<?, ?>) read.value).get("title"));
        assertEquals(url, ((Map<?, ?>) read.value).get("finalUrl"));

        DartExecutor.Reply running = app.dart.dartCall(CAPABILITY, "browserReadPage", read(url, "read-2"));
        pumpUntil(() -> bridge.activeCalls.containsKey("read-2"));
        Map<String, Object> cancel = new HashMap<>();
        cancel.put("callId", "read-2");
        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "cancelBrowserCall", cancel).value);
        assertEquals("CANCELLED", running.errorCode);
    }

    @Test
    public void searchPagesYieldOnlyPublicHttpsTargetsBehindTheEnginesRedirects() throws Exception {
        List<BrowserSearchProvider> providers = (List<BrowserSearchProvider>) SearchResultParser.PROVIDERS;
        String target = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("https://example.org/guide?x=1#top".getBytes(StandardCharsets.UTF_8));
        String bing = "<ol id=b_results>"
                + "<li class=b_algo><h2><a href='https://www.bing.com/ck/a?p=1&u=a1" + target + "'>Example   guide</a></h2>"
                + "<div class=b_caption><p>First\n snippet</p></div></li>"
                + "<li class=b_algo><h2><a href='/images/search?q=x'>Bing images</a></h2></li>"
                + "<li class=b_algo><h2><a href='http://plain.example.net/'>Plain http</a></h2></li>"
                + "</ol>";
        SearchPageResult page = SearchResultParser.parseSearchPage(providers.get(0), bing, "https://www.bing.com/search?q=guide");
        assertEquals(1, page.results.size());
        BrowserSearchResult result = (BrowserSearchResult) page.results.get(0);
        assertEquals("Example guide", result.title);
        assertEquals("https://example.org/guide?x=1", result.url);
        assertEquals("First snippet", result.snippet);
        assertFalse(page.blocked);

        String duck = "<div class=result><a class=result__a href='//duckduckgo.com/l/?uddg="
                + "https%3A%2F%2Fdocs.example.com%2Fa&rut=1'>Docs page</a></div>";
        SearchPageResult ddg = SearchResultParser.parseSearchPage(providers.get(1), duck, "https://html.duckduckgo.com/html/?q=docs");
        assertEquals("https://docs.example.com/a", ((BrowserSearchResult) ddg.results.get(0)).url);

        SearchPageResult challenge = SearchResultParser.parseSearchPage(providers.get(0),
                "<p>Our systems have detected unusual traffic. Please solve the captcha.</p>", "https://www.bing.com/search?q=x");
        assertTrue(challenge.blocked);
        assertTrue(challenge.results.isEmpty());
    }

    @Test
    public void networkAvailabilityFollowsTheActiveNetwork() {
        AppHarness app = new AppHarness();
        AndroidSide.network(Map.of("wifi", true, "validated", true));
        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "getNetworkAvailability", null).value);

        AndroidSide.network(Map.of("wifi", true, "validated", false));
        DartExecutor.Reply unvalidated = app.call(CAPABILITY, "getNetworkAvailability", null);
        assertEquals("success", unvalidated.kind);
        assertNull(unvalidated.value);

        AndroidSide.network(Map.of("connected", false));
        assertEquals(Boolean.FALSE, app.call(CAPABILITY, "getNetworkAvailability", null).value);
    }
}
