package app.automation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import app.support.SharedCallback
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** Collects the connected devices of each audio profile proxy; the last awaited one answers. */
class KnownDevicesProfileListener(
    val finished: Ref.BooleanRef,
    val proxies: MutableMap<Int, BluetoothProfile>,
    val stopped: Ref.BooleanRef,
    val profiles: MutableSet<Int>,
    val adapter: BluetoothAdapter,
    val devices: MutableMap<String, BluetoothDevice>,
    val connected: MutableSet<String>,
    val batteryLevels: MutableMap<String, Int?>,
    val result: MethodChannel.Result,
    val scan: SharedCallback,
) : BluetoothProfile.ServiceListener {

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        if (finished.element) {
            runCatching { adapter.closeProfileProxy(profile, proxy) }
            return
        }
        proxies[profile] = proxy
        try {
            SharedCallback.addConnected(devices, connected, batteryLevels, proxy.connectedDevices, profile)
        } catch (e: SecurityException) {
            stopped.element = false
        }
        profiles.remove(profile)
        if (profiles.isEmpty()) {
            SharedCallback.finish(finished, devices, result, stopped, proxies, adapter, connected, batteryLevels)
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        proxies.remove(profile)
    }
}
