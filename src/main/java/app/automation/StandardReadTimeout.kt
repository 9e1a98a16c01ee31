package app.automation

import android.bluetooth.BluetoothGatt
import app.bluetooth.CaptureHandle
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** Posted for STANDARD_READ_TIMEOUT_MS; a read still open then fails. */
class StandardReadTimeout(
    val settled: Ref.BooleanRef,
    val timeoutRef: Ref.ObjectRef<Runnable?>,
    val reader: CaptureHandle,
    val locator: String,
    val gattRef: Ref.ObjectRef<BluetoothGatt?>,
    val result: MethodChannel.Result,
) : Runnable {
    override fun run() {
        CaptureHandle.finish(settled, timeoutRef, reader, locator, gattRef, result, message = "设备读取超时，请靠近设备后重试")
    }
}
