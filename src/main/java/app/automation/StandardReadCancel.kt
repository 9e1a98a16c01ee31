package app.automation

import android.bluetooth.BluetoothGatt
import app.bluetooth.CaptureHandle
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** cancelStandardBluetooth and release run this: the read is answered CANCELLED. */
class StandardReadCancel(
    val settled: Ref.BooleanRef,
    val timeoutRef: Ref.ObjectRef<Runnable?>,
    val reader: CaptureHandle,
    val locator: String,
    val gattRef: Ref.ObjectRef<BluetoothGatt?>,
    val result: MethodChannel.Result,
) : () -> Unit {
    override fun invoke() {
        CaptureHandle.finish(settled, timeoutRef, reader, locator, gattRef, result, message = "设备读取已取消", code = "CANCELLED")
    }
}
