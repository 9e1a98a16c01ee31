package app.dispatch

import app.bluetooth.PluginHandler
import io.flutter.plugin.common.MethodChannel

/**
 * Kind 15: cancelBrowserCall on the browser bridge's handler. A running call under the id is
 * answered CANCELLED and its WebView destroyed; the cancel itself is answered null either way.
 */
class DispatchRunnable(
    val owner: Any,
    val key: String,
    val result: MethodChannel.Result,
    val kind: Int,
) : Runnable {
    override fun run() {
        val bridge = owner as PluginHandler
        val call = bridge.activeCalls[key]
        if (call != null) {
            if (call.completed.compareAndSet(false, true)) {
                call.result.error("CANCELLED", "网页读取已取消", null)
            }
            bridge.destroyWebView(call.webView, key)
        }
        result.success(null)
    }
}
