package app.automation;

import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.text.StringsKt;

public final class PageTextCallback implements ValueCallback {
    public final AtomicBoolean cancelled;
    public final String currentUrl;
    public final int id;
    public final AtomicInteger latestRequest;
    public final MethodChannel.Result result;
    public final WebView webView;
    public final PluginHandler host;

    public PageTextCallback(int id, int attempt, PluginHandler host, TimeBudget deadline, WebView webView, MethodChannel.Result result, String currentUrl, String lastText, String callId, AtomicBoolean cancelled, AtomicInteger latestRequest) {
        this.cancelled = cancelled;
        this.id = id;
        this.latestRequest = latestRequest;
        this.host = host;
        this.currentUrl = currentUrl;
        this.attempt = attempt;
        this.lastText = lastText;
        this.deadline = deadline;
        this.callId = callId;
        this.webView = webView;
        this.result = result;
    }

    public final TimeBudget deadline;
    public final int attempt;
    public final String lastText;
    public final String callId;

    @Override
    public final void onReceiveValue(Object value) {
        final String jsonText = (String) value;
        if (this.cancelled.get() || this.id != this.latestRequest.get()) {
            return;
        }
        final JSONObject responseJson = PluginHandler.parseJsonObject(jsonText);
        if (responseJson == null) {
            PluginHandler.invokeWithDefaults(this.host, this.cancelled, this.result, "PAGE_PARSE_FAILED", "\u7f51\u9875\u5185\u5bb9\u8bfb\u53d6\u5931\u8d25", this.callId, this.webView, 64);
        } else {
            try {
                responseJson.put("finalUrl", this.currentUrl);
                final String bodyText = StringsKt.trim(responseJson.optString("text")).toString();
                final int nextAttempt = this.attempt + 1;
                responseJson.put("attempts", nextAttempt);
                responseJson.put("bodyLength", bodyText.length());
                final boolean stable = bodyText.length() > 0 && bodyText.equals(this.lastText);
                if (!responseJson.optBoolean("blocked") && !stable && this.attempt < 11 && !this.deadline.isDue()) {
                    if (this.deadline.isDue()) {
                        return;
                    }
                    Handler handler = (Handler)this.host.tertiary;
                    PageTextRetryTask nextTask = new PageTextRetryTask(this.id, nextAttempt, this.host, this.deadline, this.webView, this.result, this.currentUrl, bodyText, this.callId, this.cancelled, this.latestRequest);
                    long delayMillis = this.attempt == 0 ? 500L : 900L;
                    long delayMillisAllowed = this.deadline.remainingDelay();
                    if (delayMillis > delayMillisAllowed) {
                        delayMillis = delayMillisAllowed;
                    }
                    handler.postDelayed(nextTask, delayMillis);
                } else if (this.cancelled.compareAndSet(false, true)) {
                    this.host.releaseWebView(this.webView, this.callId);
                    this.result.success(PluginHandler.jsonToMap(responseJson));
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
