package app.automation

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The body ServiceHolder.launchTask starts: runs the action and answers `result` once. */
class LaunchAction(
    private val result: MethodChannel.Result,
    private val action: suspend () -> Any?,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SafeInvokeWrapper(result, action).run()
    }
}
