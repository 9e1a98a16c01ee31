package app.automation

import app.monitor.ServiceException
import io.flutter.plugin.common.MethodChannel

internal class SafeInvokeWrapper(
    private val pendingResult: MethodChannel.Result,
    private val block: suspend () -> Any?,
) {
    suspend fun run() {
        try {
            pendingResult.success(block())
        } catch (error: ServiceException) {
            pendingResult.error(error.errorCode, error.message, null)
        } catch (error: Exception) {
            // Other exceptions share a generic code; a null message falls back to a fixed text.
            pendingResult.error("TOOL_EXECUTION_FAILED", error.message ?: "能力调用失败", null)
        }
    }
}
