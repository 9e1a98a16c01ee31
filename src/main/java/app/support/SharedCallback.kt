package app.support

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import app.automation.BleGattClient
import app.automation.CapabilityChannelHandler
import app.automation.NativeSignals
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/**
 * Kind 21: the stream handler of capability_events. While Dart listens, the sink serves the
 * Bluetooth state events of the handler and the native signals.
 * The (activity, addresses) form carries the addresses of the devices whose link is up into one
 * listKnownDevices call.
 */
class SharedCallback : EventChannel.StreamHandler {
    val kind: Int
    val owner: Any?
    val addresses: Set<String>

    constructor(kind: Int, owner: Any?) {
        this.kind = kind
        this.owner = owner
        this.addresses = emptySet()
    }

    constructor(activity: Activity, addresses: Set<String>) {
        this.kind = 0
        this.owner = activity
        this.addresses = addresses
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        (owner as CapabilityChannelHandler).eventSink = events
        NativeSignals.listener = events
    }

    override fun onCancel(arguments: Any?) {
        (owner as CapabilityChannelHandler).eventSink = null
        NativeSignals.listener = null
    }

    companion object {
        @JvmStatic
        fun reportStatus(result: MethodChannel.Result, status: String) {
            result.success(mapOf("status" to status, "devices" to emptyList<Any>()))
        }

        /** Adds the devices a profile reports connected; a profile proxy may also know the battery level. */
        @JvmStatic
        fun addConnected(
            devices: MutableMap<String, BluetoothDevice>,
            connected: MutableSet<String>,
            batteryLevels: MutableMap<String, Int?>,
            profileDevices: List<BluetoothDevice>,
            profile: Int,
        ) {
            for (device in profileDevices) {
                devices.putIfAbsent(device.address, device)
                connected.add(device.address)
                if (profile != BluetoothProfile.GATT && profile != BluetoothProfile.GATT_SERVER) {
                    batteryLevel(device)?.let { batteryLevels[device.address] = it }
                }
            }
        }

        /** getBatteryLevel is hidden API; -1 and any failure mean unknown. */
        @JvmStatic
        fun batteryLevel(device: BluetoothDevice): Int? = try {
            (BluetoothDevice::class.java.getMethod("getBatteryLevel").invoke(device) as Int).takeIf { it in 0..100 }
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun closeProxies(proxies: MutableMap<Int, BluetoothProfile>, adapter: BluetoothAdapter) {
            // Over a copy: closeProfileProxy calls the listener's onServiceDisconnected, which removes the entry.
            for ((profile, proxy) in proxies.toList()) {
                runCatching { adapter.closeProfileProxy(profile, proxy) }
            }
            proxies.clear()
        }

        /**
         * Answers once with the gathered devices. complete is false when a profile could not be
         * asked or did not answer before the timeout.
         */
        @JvmStatic
        fun finish(
            finished: Ref.BooleanRef,
            devices: Map<String, BluetoothDevice>,
            result: MethodChannel.Result,
            stopped: Ref.BooleanRef,
            proxies: MutableMap<Int, BluetoothProfile>,
            adapter: BluetoothAdapter,
            connected: Set<String>,
            batteryLevels: Map<String, Int?>,
        ) {
            if (finished.element) return
            finished.element = true
            closeProxies(proxies, adapter)
            val list = devices.values.map { device ->
                val name = try {
                    device.name
                } catch (e: SecurityException) {
                    null
                }
                mapOf(
                    "locator" to device.address,
                    "fingerprint" to BleGattClient.fingerprintOf(device.address),
                    "displayName" to (name ?: "未知设备"),
                    "connected" to connected.contains(device.address),
                    "batteryLevel" to batteryLevels[device.address],
                )
            }
            result.success(mapOf("status" to "ok", "complete" to stopped.element, "devices" to list))
        }
    }
}
