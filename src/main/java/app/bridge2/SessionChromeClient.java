/*
 * Locks down the preview WebView's page-facing callbacks: permission requests are denied,
 * JavaScript dialogs are cancelled, and such activity ends the session through scheduleDispose.
 * Error console messages are routed by their text, and returning true keeps them out of the
 * default console output.
 */
package app.bridge2;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.constraints.tracker.CallbackTask;

import kotlin.text.StringsKt;

public final class SessionChromeClient extends WebChromeClient {
    public final HtmlPreviewView session;
    public final WebView webView;

    public SessionChromeClient(HtmlPreviewView session, WebView webView) {
        this.session = session;
        this.webView = webView;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (request != null) request.deny();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        if ((message != null ? message.messageLevel() : null) == ConsoleMessage.MessageLevel.ERROR) {
            String text = message.message();
            // Security-policy violations, matched case-insensitively, dispose the session.
            if (StringsKt.contains(text, "Content Security Policy", true)) {
                session.scheduleDispose();
            } else if (session.released.compareAndSet(false, true)) {
                session.container.post(new CallbackTask(session, 25, webView));
            }
        }
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Cancelling the result dismisses the dialog on the page before the session is torn down.
        result.cancel();
        session.scheduleDispose();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        session.scheduleDispose();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        session.scheduleDispose();
        return true;
    }
}
