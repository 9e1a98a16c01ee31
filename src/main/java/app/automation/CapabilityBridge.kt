package app.automation

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The capability holder under the name the tool-call paths use: ChannelHandler kind 19 hands every
 * call to [handle], and the steps (ReturnToChatHandler, ActionListRunner, ForegroundVerifier,
 * FileImporter, CacheClearer) read the holder's helpers through it.
 */
class CapabilityBridge(context: Context) : ServiceHolder(context) {

    fun handle(call: MethodCall, result: MethodChannel.Result) = handleMethodCall(call, result)
}
