/*
 * Runs one-shot Bluetooth LE operations for the Flutter method channel. connectDevice checks for
 * LE support, the connect permission and an enabled adapter, then connects to the address given as
 * "locator". It reads the named characteristic when no value is passed and writes the value
 * otherwise. Each connection is kept in gattByAddress under its address: register closes any
 * connection it replaces, and disconnectDevice removes and closes it. The GATT callbacks go from
 * connection to MTU request to service discovery to the read or write, and every outcome,
 * including the 12-second timeout posted on the main looper, passes through settle on one shared
 * flag, so the channel result is answered only once and carries a SHA-256 fingerprint of the
 * address instead of the address.
 */
package app.automation

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.core.content.ContextCompat
import com.quatetra.azruiyoi.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

class BleGattClient(val activity: MainActivity) {

    val bluetoothManager: BluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Main-looper handler on which the connection timeout is posted.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Open connections keyed by the address passed as locator; register keeps at most one per
     * address.
     */
    val gattByAddress = ConcurrentHashMap<String, BluetoothGatt>()
    var activeCallback: MethodChannel.Result? = null

    val companionManager = activity.getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager

    // The open companion association request; onActivityResult for request 4205 answers it.
    var pendingAssociation: MethodChannel.Result? = null

    // CapabilityChannelHandler reaches the members above under these names.
    val context: Context get() = activity
    val connections: ConcurrentHashMap<String, BluetoothGatt> get() = gattByAddress
    val handler: Handler get() = mainHandler

    fun checkReady() = checkBluetoothReady()

    /**
     * A null value makes connectDevice read the characteristic; any other array, even an empty
     * one, is written to it.
     */
    fun transfer(call: MethodCall, result: MethodChannel.Result, value: ByteArray?) = connectDevice(call, result, value)

    /**
     * Null or blank ids and addresses with no open connection do nothing; removing before
     * disconnecting makes a second call for the same address a no-op.
     */
    fun disconnectDevice(deviceId: String?) {
        if (deviceId.isNullOrBlank()) return
        gattByAddress.remove(deviceId)?.apply {
            disconnect()
            close()
        }
    }

    /** Registers the connection for an address; a connection it replaces is closed. */
    fun register(address: String, gatt: BluetoothGatt) {
        // put returns the replaced connection, or null for a new address, so only an older
        // connection is closed.
        gattByAddress.put(address, gatt)?.apply {
            disconnect()
            close()
        }
    }

    /**
     * Throws instead of returning a status: IllegalStateException when the phone lacks LE support
     * or the adapter is missing or off, SecurityException when BLUETOOTH_CONNECT is not granted on
     * Android 12 and later; connectDevice calls it first and does not catch these.
     */
    fun checkBluetoothReady() {
        if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw IllegalStateException("当前手机不支持低功耗蓝牙")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("还需要完成附近设备授权")
        }
        val adapter = bluetoothManager.adapter
        if (adapter == null || !adapter.isEnabled) {
            throw IllegalStateException("请先开启蓝牙")
        }
    }

    fun connectDevice(call: MethodCall, result: MethodChannel.Result, value: ByteArray?) {
        checkBluetoothReady()
        // A missing locator becomes an empty string, which is then checked by BtValidator.
        val raw = call.argument<String>("locator").orEmpty()
        val svcRaw = call.argument<String>("serviceUuid")
        val charRaw = call.argument<String>("characteristicUuid")
        val device = raw

        // 验证各标识有效性
        val serviceUuid = parseUuid(svcRaw, "服务")
        // A bad UUID throws IllegalArgumentException out of this method, while an invalid address
        // is answered through result with an error.
        val characteristicUuid = parseUuid(charRaw, "能力")
        if (!BtValidator.isValid(device)) {
            result.error("TOOL_EXECUTION_FAILED", "设备地址无效", null)
            return
        }
        val adapter = bluetoothManager.adapter
        val bluetoothDevice = adapter.getRemoteDevice(device)
        // Shared by all callbacks and the timeout; settle sets it once, so the first outcome
        // answers result and every later one returns.
        val done = Ref.BooleanRef()
        val listener = object : BluetoothGattCallback() {
            // A non-success status or a disconnect fails the request; after a reply has been sent,
            // failConnectionOnce finds the flag set and does nothing.
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "低功耗连接失败")
                    return
                }
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        // Asks for a 247-byte MTU and discovers services from onMtuChanged; if the
                        // MTU request cannot be started, discovery starts here directly.
                        if (!gatt.requestMtu(247)) {
                            if (!gatt.discoverServices()) failConnectionOnce(done, this@BleGattClient, device, result, "服务读取失败")
                        }
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        failConnectionOnce(done, this@BleGattClient, device, result, "设备已断开")
                    }
                }
            }

            // Discovery starts whatever MTU or status the device reports.
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                if (!gatt.discoverServices()) failConnectionOnce(done, this@BleGattClient, device, result, "服务读取失败")
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                if (done.element) return
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "服务读取失败")
                    return
                }
                // Null when either the service or the characteristic is absent on the device.
                val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
                if (characteristic == null) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "指定特征不存在")
                    return
                }
                // A null value reads; otherwise write with response is used when supported, then
                // write without response, and otherwise the request fails.
                val remote = when {
                    value == null -> {
                        if (!gatt.readCharacteristic(characteristic)) {
                            failConnectionOnce(done, this@BleGattClient, device, result, "特征读取失败")
                        }
                        // Returns here because the read is answered later, in
                        // onCharacteristicRead.
                        return
                    }
                    hasAny(characteristic.properties, BluetoothGattCharacteristic.PROPERTY_WRITE) ->
                        characteristic.apply {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                            this.value = value
                        }
                    hasAny(characteristic.properties, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) ->
                        characteristic.apply {
                            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            this.value = value
                        }
                    else -> {
                        failConnectionOnce(done, this@BleGattClient, device, result, "特征不支持写入")
                        return
                    }
                }
                // Starts the write; the reply is sent from onCharacteristicWrite.
                if (!gatt.writeCharacteristic(remote)) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "特征写入失败")
                }
            }

            // Callback form that carries the bytes directly; the other overload forwards to it.
            override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                data: ByteArray,
                status: Int
            ) {
                if (done.element) return
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "特征读取失败")
                    return
                }
                val fingerprint = fingerprintOf(device)
                // Only the SHA-256 fingerprint of the address is returned, never the address
                // itself.
                // Settled before disconnecting, so the disconnect callback cannot reply first.
                if (!settle(done)) return
                disconnectDevice(device)
                result.success(
                    mapOf(
                        "fingerprint" to fingerprint,
                        "operation" to "read",
                        "valueBase64" to Base64.encodeToString(data, Base64.NO_WRAP)
                    )
                )
            }

            // Older callback form that takes the bytes from the characteristic itself; a null
            // value is passed on as an empty array.
            override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                @Suppress("DEPRECATION")
                onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
            }

            override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                if (done.element) return
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failConnectionOnce(done, this@BleGattClient, device, result, "特征写入失败")
                    return
                }
                val fingerprint = fingerprintOf(device)
                // Settled before disconnecting, so the disconnect callback cannot reply first.
                if (!settle(done)) return
                disconnectDevice(device)
                // A write reply carries no data, only the fingerprint and the operation.
                result.success(
                    mapOf(
                        "fingerprint" to fingerprint,
                        "operation" to "write"
                    )
                )
            }
        }
        // autoConnect false makes a direct connection attempt over the LE transport.
        val gatt = bluetoothDevice.connectGatt(activity, false, listener, BluetoothDevice.TRANSPORT_LE)
        // Registered at once so that any callback or the timeout can close it through
        // disconnectDevice.
        register(device, gatt)
        // Fires 12 seconds later even after success; settle then makes it a no-op, so it only
        // answers a request that is still open.
        mainHandler.postDelayed({ failTimeoutOnce(done, this, device, result, "低功耗连接超时") }, 12_000L)
    }

    companion object {
        // 特征通知开关所用的描述符
        @JvmField
        val CLIENT_CONFIG_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private fun hasAny(value: Int, flag: Int): Boolean = value and flag != 0

        /**
         * Sends a deviceNotification signal with the address fingerprint, the characteristic UUID
         * as text and the value as unwrapped Base64; a null value is sent as empty bytes.
         */
        fun sendNotification(client: BleGattClient, address: String, characteristicUuid: UUID, value: ByteArray?) {
            NativeSignals.dispatchSignal(
                "deviceNotification",
                null,
                mapOf(
                    "fingerprint" to fingerprintOf(address),
                    "characteristicUuid" to characteristicUuid.toString(),
                    "valueBase64" to Base64.encodeToString(value ?: ByteArray(0), Base64.NO_WRAP)
                )
            )
        }

        @JvmStatic
        fun fingerprint(value: String): String = fingerprintOf(value)

        /**
         * A null or malformed string becomes an IllegalArgumentException whose message includes
         * the label.
         */
        fun parseUuid(uuid: String?, label: String): UUID {
            return try { UUID.fromString(uuid) } catch (e: Exception) { throw IllegalArgumentException("${label}标识无效") }
        }

        /**
         * SHA-256 of the UTF-8 bytes written as two lowercase hex digits per byte, so the result
         * is always 64 characters and the same address always gives the same fingerprint.
         */
        fun fingerprintOf(value: String): String =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** Sets done and answers true only the first time, so that a request is answered once. */
        fun settle(done: Ref.BooleanRef): Boolean = synchronized(done) {
            // Locking on the flag makes the check and the set one step, so when a callback and the
            // timeout race, only one of them gets true.
            val first = !done.element
            done.element = true
            first
        }

        /**
         * Settles first, then closes the connection and answers with the error; any later caller
         * returns at once.
         */
        fun failConnectionOnce(done: Ref.BooleanRef, client: BleGattClient, address: String, result: MethodChannel.Result, message: String) {
            if (!settle(done)) return
            client.disconnectDevice(address)
            result.error("TOOL_EXECUTION_FAILED", message, null)
        }

        /**
         * Same steps as failConnectionOnce, used by the posted timeout.
         */
        fun failTimeoutOnce(done: Ref.BooleanRef, client: BleGattClient, address: String, result: MethodChannel.Result, message: String) {
            if (!settle(done)) return
            client.disconnectDevice(address)
            result.error("TOOL_EXECUTION_FAILED", message, null)
        }
    }
}
