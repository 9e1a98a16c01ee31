package app.automation;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.PluginHandler;
import io.flutter.plugin.common.MethodChannel;

/**
 * One read of a loaded page for browserReadPage: asks the WebView for the page's title, visible
 * text and whether it is a bot check ("blocked"), and hands the answer to PageTextCallback, which
 * reads again until the text is stable. A newer load (latestRequest) or a finished call skips it.
 */
public final class PageTextRetryTask implements Runnable {
    /** Returns a JSON string of {title, text, blocked}. */
    static final String READ_TEXT_SCRIPT = "(function(){"
            + "var title=document.title||'';"
            + "var text=document.body?document.body.innerText||'':'';"
            + "var head=(title+' '+text.slice(0,2000)).toLowerCase();"
            + "var blocked=/captcha|verify you are human|unusual traffic|just a moment|are you a robot/.test(head);"
            + "return JSON.stringify({title:title,text:text,blocked:blocked});"
            + "})()";

    public final int id;
    public final int attempt;
    public final PluginHandler host;
    public final TimeBudget budget;
    public final WebView webView;
    public final MethodChannel.Result result;
    public final String currentUrl;
    public final String lastText;
    public final String callId;
    public final AtomicBoolean cancelled;
    public final AtomicInteger latestRequest;

    public PageTextRetryTask(int id, int attempt, PluginHandler host, TimeBudget budget, WebView webView, MethodChannel.Result result, String currentUrl, String lastText, String callId, AtomicBoolean cancelled, AtomicInteger latestRequest) {
        this.id = id;
        this.attempt = attempt;
        this.host = host;
        this.budget = budget;
        this.webView = webView;
        this.result = result;
        this.currentUrl = currentUrl;
        this.lastText = lastText;
        this.callId = callId;
        this.cancelled = cancelled;
        this.latestRequest = latestRequest;
    }

    @Override
    public void run() {
        if (cancelled.get() || id != latestRequest.get()) {
            return;
        }
        webView.evaluateJavascript(READ_TEXT_SCRIPT, new PageTextCallback(id, attempt, host, budget, webView, result, currentUrl, lastText, callId, cancelled, latestRequest));
    }
}
