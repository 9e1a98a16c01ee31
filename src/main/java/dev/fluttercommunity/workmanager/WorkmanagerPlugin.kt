package dev.fluttercommunity.workmanager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import usage.UsageStatsPlugin

/**
 * The workmanager Flutter plugin's engine side: its foreground channel is answered by the call
 * handler the app carries (UsageStatsPlugin.onMethodCall); the tasks run in [BackgroundWorker].
 */
class WorkmanagerPlugin : FlutterPlugin {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, FOREGROUND_CHANNEL_NAME).also {
            it.setMethodCallHandler(UsageStatsPlugin(binding.applicationContext, 1))
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    companion object {
        const val FOREGROUND_CHANNEL_NAME = "be.tramckrijte.workmanager/foreground_channel_work_manager"
    }
}
