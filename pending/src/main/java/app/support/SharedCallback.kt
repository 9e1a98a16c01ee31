package app.support

import app.automation.CapabilityChannelHandler
import io.flutter.plugin.common.EventChannel

/**
 * Stream handler of the capability_events channel (kind 21): a listener's sink is kept on the
 * capability handler, which sends the Bluetooth state events through it.
 */
class SharedCallback(val kind: Int, val target: Any?) : EventChannel.StreamHandler {

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        (target as CapabilityChannelHandler).eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        (target as CapabilityChannelHandler).eventSink = null
    }
}
