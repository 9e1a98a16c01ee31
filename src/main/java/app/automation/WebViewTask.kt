package app.automation

import android.webkit.WebView
import app.bluetooth.PluginHandler
import app.pages.PageStore
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs on the browser bridge's handler once the host of url has been checked. An allowed url is
 * loaded into the request's WebView; a refused one moves a search on to its next candidate, or
 * ends the request with URL_NOT_ALLOWED when none is left (or there is no search cursor).
 */
class WebViewTask(
    val finished: AtomicBoolean,
    val allowed: Boolean,
    val webView: WebView,
    val url: String,
    val tool: PluginHandler,
    val result: MethodChannel.Result,
    val query: String,
    val store: PageStore?
) : Runnable {

    // The form without a search cursor (a redirect the page asked for).
    constructor(
        finished: AtomicBoolean, allowed: Boolean, webView: WebView, url: String, tool: PluginHandler,
        result: MethodChannel.Result, query: String
    ) : this(finished, allowed, webView, url, tool, result, query, null)

    override fun run() {
        if (finished.get()) return
        if (allowed) {
            webView.loadUrl(url)
            return
        }
        val cursor = store
        if (cursor != null && tool.loadNextUrl(query, webView, finished, result, cursor)) return
        tool.postLoad(finished, result, "URL_NOT_ALLOWED", "只能读取公开的 HTTPS 网页", query, webView, cursor?.c())
    }
}
