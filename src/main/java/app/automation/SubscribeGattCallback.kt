package app.automation

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import io.flutter.plugin.common.MethodChannel
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Turns on notifications of one characteristic. The call is answered once the client
 * configuration descriptor is written; the connection then stays open (client.connections) and
 * every change is sent to Dart as deviceNotification until disconnectGatt.
 */
class SubscribeGattCallback(
    val settled: Ref.BooleanRef,
    val client: BleGattClient,
    val locator: String,
    val result: MethodChannel.Result,
    val serviceUuid: UUID,
    val characteristicUuid: UUID,
) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "低功耗连接失败")
            return
        }
        when (newState) {
            BluetoothProfile.STATE_CONNECTED ->
                if (!gatt.discoverServices()) {
                    BleGattClient.failConnectionOnce(settled, client, locator, result, "服务读取失败")
                }
            BluetoothProfile.STATE_DISCONNECTED ->
                BleGattClient.failConnectionOnce(settled, client, locator, result, "设备已断开")
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (settled.element) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "服务读取失败")
            return
        }
        val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
        if (characteristic == null) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "指定特征不存在")
            return
        }
        val properties = characteristic.properties
        val value = when {
            properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else -> {
                BleGattClient.failConnectionOnce(settled, client, locator, result, "特征不支持订阅")
                return
            }
        }
        val descriptor = characteristic.getDescriptor(BleGattClient.CLIENT_CONFIG_DESCRIPTOR_UUID)
        if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "特征订阅失败")
            return
        }
        @Suppress("DEPRECATION")
        descriptor.value = value
        @Suppress("DEPRECATION")
        if (!gatt.writeDescriptor(descriptor)) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "特征订阅失败")
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (settled.element) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            BleGattClient.failConnectionOnce(settled, client, locator, result, "特征订阅失败")
            return
        }
        if (!BleGattClient.settle(settled)) return
        result.success(
            mapOf(
                "fingerprint" to BleGattClient.fingerprintOf(locator),
                "operation" to "subscribe",
            ),
        )
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        BleGattClient.sendNotification(client, locator, characteristic.uuid, value)
    }

    @Deprecated("Called before API 33 instead of the overload with the value")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        @Suppress("DEPRECATION")
        onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
    }
}
