package app.automation

import io.flutter.plugin.common.MethodChannel

internal class ReturnToChatHandler(
    private val context: CapabilityBridge,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        runCatching {
            val screen = context.mediaHelper
            // The check targets this app's own package; a failed call or a non-map result ends up
            // in onFailure.
            screen.verifyCurrent(context.activity, context.appContext.packageName) as Map<String, Any>
        }.onSuccess(result::success).onFailure {
            // Every failure is reported under one fixed code and message; the exception's own
            // message is dropped.
            result.error("TOOL_EXECUTION_FAILED", "切回聊天未完成", null)
        }
    }
}
