package app.automation;

import android.webkit.WebChromeClient;

/** The browser-call WebView's chrome client: WebChromeClient's own defaults. */
public final class PermissiveChromeClient extends WebChromeClient {
}
