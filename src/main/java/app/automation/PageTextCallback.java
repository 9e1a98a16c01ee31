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
    public final AtomicBoolean $cancelled;
    public final String $currentUrl;
    public final int $id;
    public final AtomicInteger $latestRequest;
    public final MethodChannel.Result $result;
    public final WebView $webView;
    public final PluginHandler this$0;

    public PageTextCallback(int id, int attempt, PluginHandler pluginHandler, TimeBudget errorThrottle, WebView webView, MethodChannel.Result methodResult, String currentUrl, String lastText, String url, AtomicBoolean cancelled, AtomicInteger latestRequest) {
        this.$cancelled = cancelled;
        this.$id = id;
        this.$latestRequest = latestRequest;
        this.this$0 = pluginHandler;
        this.$currentUrl = currentUrl;
        this.$attempt = attempt;
        this.$lastText = lastText;
        this.$deadline = errorThrottle;
        this.$url = url;
        this.$webView = webView;
        this.$result = methodResult;
    }

    public final TimeBudget $deadline;
    public final int $attempt;
    public final String $lastText;
    public final String $url;

    @Override
    public final void onReceiveValue(Object value) {
        final String jsonText = (String) value;
        if (this.$cancelled.get() || this.$id != this.$latestRequest.get()) {
            return;
        }
        final JSONObject responseJson = PluginHandler.parseJsonObject(jsonText);
        if (responseJson == null) {
            PluginHandler.invokeWithDefaults(this.this$0, this.$cancelled, this.$result, "PAGE_PARSE_FAILED", "\u7f51\u9875\u5185\u5bb9\u8bfb\u53d6\u5931\u8d25", this.$url, this.$webView, 64);
        } else {
            try {
                responseJson.put("finalUrl", this.$currentUrl);
                final String bodyText = StringsKt.trim(responseJson.optString("text")).toString();
                final String currentUrl = this.$currentUrl;
                final int nextAttempt = this.$attempt + 1;
                responseJson.put("attempts", nextAttempt);
                responseJson.put("bodyLength", bodyText.length());
                final boolean stable = bodyText.length() > 0 && bodyText.equals(this.$lastText);
                if (!responseJson.optBoolean("blocked") && !stable && this.$attempt < 11 && !this.$deadline.isDue()) {
                    if (this.$deadline.isDue()) {
                        return;
                    }
                    Handler handler = (Handler)this.this$0.tertiary;
                    PageTextRetryTask nextTask = new PageTextRetryTask(this.$id, nextAttempt, this.this$0, this.$deadline, this.$webView, this.$result, currentUrl, bodyText, this.$url, this.$cancelled, this.$latestRequest);
                    long delayMillis = this.$attempt == 0 ? 500L : 900L;
                    long delayMillisAllowed = this.$deadline.remainingDelay();
                    if (delayMillis > delayMillisAllowed) {
                        delayMillis = delayMillisAllowed;
                    }
                    handler.postDelayed(nextTask, delayMillis);
                } else if (this.$cancelled.compareAndSet(false, true)) {
                    this.this$0.releaseWebView(this.$webView, this.$url);
                    MethodChannel.Result instruction = this.$result;
                    Object object = PluginHandler.jsonToMap(responseJson);
                    instruction.success(object);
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
