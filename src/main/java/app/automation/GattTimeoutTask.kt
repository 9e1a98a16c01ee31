package app.automation

import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

/** Ends a GATT request that got no answer in time; it does nothing once settled is set. */
class GattTimeoutTask(
    val settled: Ref.BooleanRef,
    val client: BleGattClient,
    val locator: String,
    val result: MethodChannel.Result,
    val kind: Int,
) : Runnable {
    override fun run() {
        BleGattClient.failTimeoutOnce(settled, client, locator, result, "低功耗连接超时")
    }
}
