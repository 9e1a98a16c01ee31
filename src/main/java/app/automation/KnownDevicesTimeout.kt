package app.automation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import app.support.SharedCallback
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** After 1.8 s the devices gathered so far are reported, marked incomplete. */
class KnownDevicesTimeout(
    val finished: Ref.BooleanRef,
    val stopped: Ref.BooleanRef,
    val devices: MutableMap<String, BluetoothDevice>,
    val result: MethodChannel.Result,
    val proxies: MutableMap<Int, BluetoothProfile>,
    val scan: SharedCallback,
    val adapter: BluetoothAdapter,
    val connected: MutableSet<String>,
    val batteryLevels: MutableMap<String, Int?>,
) : Runnable {
    override fun run() {
        if (finished.element) return
        stopped.element = false
        SharedCallback.finish(finished, devices, result, stopped, proxies, adapter, connected, batteryLevels)
    }
}
