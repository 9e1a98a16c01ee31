package app.automation

import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.bridge2.CallActionReceiver
import app.channels.ChannelHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The engine's capability plugin: it owns the capability method channel, whose calls go through
 * ChannelHandler kind 19 to [CapabilityBridge.handle]. MainActivity hands it the activity's
 * [CapabilityChannelHandler], which answers the methods the bridge does not know and owns the
 * capability_events channel.
 */
class CapabilityPlugin : FlutterPlugin, ActivityAware,
    PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {

    var bridge: CapabilityBridge? = null
    var channel: MethodChannel? = null
    var messenger: BinaryMessenger? = null
    private var packageReceiver: CallActionReceiver? = null
    private var activityBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val holder = CapabilityBridge(binding.applicationContext)
        val methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL)
        holder.channel = methodChannel
        methodChannel.setMethodCallHandler(ChannelHandler(19, holder))
        bridge = holder
        channel = methodChannel
        messenger = binding.binaryMessenger
        // Package changes clear the launchable-apps list (CallActionReceiver kind 1).
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addDataScheme("package")
        }
        val receiver = CallActionReceiver(1)
        ContextCompat.registerReceiver(binding.applicationContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        packageReceiver = receiver
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        packageReceiver?.let(binding.applicationContext::unregisterReceiver)
        packageReceiver = null
        bridge?.delegate?.release()
        bridge?.delegate = null
        bridge?.activity = null
        channel?.setMethodCallHandler(null)
        channel = null
        bridge = null
        messenger = null
    }

    /** The attached activity's results come to this plugin through its binding. */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.addActivityResultListener(this)
        binding.addRequestPermissionsResultListener(this)
        activityBinding = binding
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    /** A detached activity is dropped, so requests that need one get their no-activity answer. */
    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        bridge?.activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    /** The previous activity's handler is released before the new one takes the event channel. */
    fun setActiveListener(handler: CapabilityChannelHandler) {
        val holder = bridge ?: return
        val previous = holder.delegate
        if (previous !== handler) previous?.release()
        holder.delegate = handler
        holder.activity = handler.activity
        messenger?.let(handler::registerEventChannel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean =
        bridge?.onActivityResult(requestCode, resultCode, data) == true

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        val holder = bridge ?: return false
        if (requestCode == FOREGROUND_LOCATION_REQUEST_CODE || requestCode == BACKGROUND_LOCATION_REQUEST_CODE) {
            // requestLocationPermission keeps the open result in `variant` and its code in
            // `aesKeySize`; both are cleared before answering so the next request can start.
            val helper = holder.locationHelper
            val pending = helper.variant
            if (pending != null && helper.aesKeySize == requestCode) {
                helper.variant = null
                helper.aesKeySize = null
                // Approximate location alone counts as granted, as getLocationStatus counts it.
                pending.success(
                    if (requestCode == FOREGROUND_LOCATION_REQUEST_CODE) helper.hasForegroundPermission() else helper.hasBackgroundPermission()
                )
            }
            return true
        }
        return holder.delegate?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true
    }

    companion object {
        const val CHANNEL = "com.quatetra.azruiyoi/capability"
        private const val FOREGROUND_LOCATION_REQUEST_CODE = 4211
        private const val BACKGROUND_LOCATION_REQUEST_CODE = 4212
    }
}
