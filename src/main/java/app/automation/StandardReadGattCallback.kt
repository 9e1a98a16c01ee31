package app.automation

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import app.bluetooth.CaptureHandle
import io.flutter.plugin.common.MethodChannel
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * One standard read over GATT. inspect lists the services and characteristics, battery reads the
 * Battery Level characteristic (0x2A19), heart_rate waits for one Heart Rate Measurement
 * notification (0x2A37). Every outcome goes through CaptureHandle.finish, which answers once.
 */
class StandardReadGattCallback(
    val settled: Ref.BooleanRef,
    val timeoutRef: Ref.ObjectRef<Runnable?>,
    val reader: CaptureHandle,
    val locator: String,
    val gattRef: Ref.ObjectRef<BluetoothGatt?>,
    val result: MethodChannel.Result,
    val operation: String,
) : BluetoothGattCallback() {

    private fun fail(message: String) {
        reader.handler.post { CaptureHandle.finish(settled, timeoutRef, reader, locator, gattRef, result, message = message) }
    }

    private fun succeed(values: Map<String, Any?>) {
        val data = linkedMapOf<String, Any?>(
            "fingerprint" to BleGattClient.fingerprintOf(locator),
            "operation" to operation,
        )
        data.putAll(values)
        reader.handler.post { CaptureHandle.finish(settled, timeoutRef, reader, locator, gattRef, result, data) }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            fail("设备连接失败，请靠近设备后重试")
            return
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && !gatt.discoverServices()) {
            fail("设备服务读取失败")
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail("设备服务读取失败")
            return
        }
        when (operation) {
            "battery" -> {
                val characteristic = gatt.getService(BATTERY_SERVICE)?.getCharacteristic(BATTERY_LEVEL)
                if (characteristic == null) {
                    fail("设备不提供电量信息")
                } else if (!gatt.readCharacteristic(characteristic)) {
                    fail("设备电量读取失败")
                }
            }
            "heart_rate" -> {
                val characteristic = gatt.getService(HEART_RATE_SERVICE)?.getCharacteristic(HEART_RATE_MEASUREMENT)
                val descriptor = characteristic?.getDescriptor(BleGattClient.CLIENT_CONFIG_DESCRIPTOR_UUID)
                if (characteristic == null || descriptor == null) {
                    fail("设备不提供心率信息")
                    return
                }
                @Suppress("DEPRECATION")
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                @Suppress("DEPRECATION")
                if (!gatt.setCharacteristicNotification(characteristic, true) || !gatt.writeDescriptor(descriptor)) {
                    fail("设备心率读取失败")
                }
            }
            else -> succeed(
                mapOf(
                    "services" to gatt.services.map { service ->
                        mapOf(
                            "uuid" to service.uuid.toString(),
                            "characteristics" to service.characteristics.map { characteristic ->
                                mapOf(
                                    "uuid" to characteristic.uuid.toString(),
                                    "properties" to characteristic.properties,
                                )
                            },
                        )
                    },
                ),
            )
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS || value.isEmpty()) {
            fail("设备电量读取失败")
            return
        }
        succeed(mapOf("batteryLevel" to (value[0].toInt() and 0xFF)))
    }

    @Deprecated("Called before API 33 instead of the overload with the value")
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        @Suppress("DEPRECATION")
        onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) fail("设备心率读取失败")
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        if (characteristic.uuid != HEART_RATE_MEASUREMENT || value.isEmpty()) return
        val bpm = heartRate(value)
        if (bpm == null) fail("设备心率读取失败") else succeed(mapOf("heartRate" to bpm))
    }

    @Deprecated("Called before API 33 instead of the overload with the value")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        @Suppress("DEPRECATION")
        onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
    }

    companion object {
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val HEART_RATE_SERVICE: UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
        val HEART_RATE_MEASUREMENT: UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")

        /** Heart Rate Measurement: bit 0 of the flags byte picks a uint8 or a little-endian uint16 value. */
        @JvmStatic
        fun heartRate(value: ByteArray): Int? = when {
            value[0].toInt() and 1 == 0 -> if (value.size >= 2) value[1].toInt() and 0xFF else null
            value.size >= 3 -> (value[1].toInt() and 0xFF) or ((value[2].toInt() and 0xFF) shl 8)
            else -> null
        }
    }
}
