package app.automation

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** `returnToChatApp`: brings this app back and answers with the verification map. */
class ReturnToChatAction(
    private val holder: ServiceHolder,
    private val result: MethodChannel.Result,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ReturnToChatHandler(holder as CapabilityBridge, result).run()
    }
}
