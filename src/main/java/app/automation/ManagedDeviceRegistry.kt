package app.automation

import android.bluetooth.BluetoothDevice

/**
 * Devices whose ACL link is up, keyed by address. The Bluetooth state receiver fills it and
 * listKnownDevices reads its keys under the registry lock.
 */
class ManagedDeviceRegistry(val kind: Int) {
    val devices = LinkedHashMap<String, BluetoothDevice>()

    @Synchronized
    fun add(device: BluetoothDevice) {
        devices[device.address] = device
    }

    @Synchronized
    fun remove(address: String) {
        devices.remove(address)
    }

    @Synchronized
    fun clear() {
        devices.clear()
    }
}
