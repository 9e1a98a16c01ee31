package app.events

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import app.automation.BleGattClient
import app.automation.CapabilityChannelHandler

/**
 * Kind 2: Bluetooth broadcasts for CapabilityChannelHandler. ACL links keep its device registry
 * current, and each change goes to Dart on capability_events as bluetoothStateChanged.
 */
class BluetoothStateReceiver(val kind: Int, val owner: Any) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val handler = owner as CapabilityChannelHandler
        val device: BluetoothDevice? = IntentCompat.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> device?.let(handler.deviceRegistry::add)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> device?.let { handler.deviceRegistry.remove(it.address) }
        }
        val event = linkedMapOf<String, Any?>("event" to "bluetoothStateChanged", "action" to intent.action)
        if (device != null) event["fingerprint"] = BleGattClient.fingerprintOf(device.address)
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            event["state"] = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        }
        handler.eventSink?.success(event)
    }
}
