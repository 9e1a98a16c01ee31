package app.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/**
 * The running standard Bluetooth reads, keyed by locator: each entry holds the request id and the
 * action that cancels it. finish answers a read once and drops its entry, timeout and connection.
 */
class CaptureHandle(val activity: Activity) {
    val requests = HashMap<String, Pair<String, () -> Unit>>()
    val handler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun finish(
            settled: Ref.BooleanRef,
            timeoutRef: Ref.ObjectRef<Runnable?>,
            reader: CaptureHandle,
            locator: String,
            gattRef: Ref.ObjectRef<BluetoothGatt?>,
            result: MethodChannel.Result,
            data: Map<String, Any?>? = null,
            message: String = "设备读取失败",
            code: String = "TOOL_EXECUTION_FAILED",
        ) {
            if (settled.element) return
            settled.element = true
            timeoutRef.element?.let(reader.handler::removeCallbacks)
            timeoutRef.element = null
            reader.requests.remove(locator)
            val gatt = gattRef.element
            gattRef.element = null
            if (gatt != null) {
                try {
                    gatt.disconnect()
                    gatt.close()
                } catch (e: SecurityException) {
                    // The permission was withdrawn while reading; the connection goes with the app.
                }
            }
            if (data != null) result.success(data) else result.error(code, message, null)
        }

        /** Java form with a Kotlin defaults mask: bit 64 leaves data at its default. */
        @JvmStatic
        fun finish(
            settled: Ref.BooleanRef,
            timeoutRef: Ref.ObjectRef<Runnable?>,
            reader: CaptureHandle,
            locator: String,
            gattRef: Ref.ObjectRef<BluetoothGatt?>,
            result: MethodChannel.Result,
            data: Map<String, Any?>?,
            message: String,
            mask: Int,
        ) {
            finish(settled, timeoutRef, reader, locator, gattRef, result, if (mask and 64 != 0) null else data, message)
        }
    }
}
