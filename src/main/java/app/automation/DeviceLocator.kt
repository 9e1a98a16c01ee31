package app.automation

import android.bluetooth.BluetoothAdapter

/**
 * Checks a device locator (a Bluetooth address in the upper-case colon form) before it reaches
 * getRemoteDevice, which throws on a malformed address.
 */
object DeviceLocator {
    @JvmStatic
    fun isValid(locator: String?): Boolean = locator != null && BluetoothAdapter.checkBluetoothAddress(locator)
}

/** BleGattClient checks addresses under this name. */
typealias BtValidator = DeviceLocator
