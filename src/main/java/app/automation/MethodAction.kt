package app.automation

import app.bridge3.TogetherPlayChannelHandler
import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Steps that read their call's arguments, by kind: 0 the health summary, 1 the launchable apps,
 * 2 (the three-argument form) imports an incoming-call ringtone from {filePath, name}.
 */
class MethodAction(
    private val holder: ServiceHolder,
    private val call: MethodCall,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {

    constructor(holder: ServiceHolder, call: MethodCall, completion: Continuation<*>?) :
        this(holder, call, completion, 2)

    override suspend fun invoke(): Any? = when (kind) {
        0 -> holder.healthHelper.fetchHealthSummary(
            call.argument<Number>("startTimeMs")?.toLong(),
            call.argument<Number>("endTimeMs")?.toLong(),
            call.argument<String>("sourcePackageName"),
            call.argument<Any>("background") == true,
        )
        1 -> withContext(Dispatchers.IO) {
            TogetherPlayChannelHandler.launchableApps(holder.appContext, null, true)
        }
        else -> withContext(Dispatchers.IO) {
            FileImporter(
                holder as CapabilityBridge,
                call.argument<String>("filePath").orEmpty(),
                call.argument<String>("name").orEmpty(),
                null,
            ).invoke(this, null)
        }
    }
}
