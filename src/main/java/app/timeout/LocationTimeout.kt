package app.timeout

import app.automation.LocationRequestState
import app.keyset.LocationHelper
import io.flutter.plugin.common.MethodChannel

/** Ends a location request that had no usable fix within 20 s. */
class LocationTimeout(
    private val request: LocationRequestState,
    private val result: MethodChannel.Result,
    private val helper: LocationHelper,
    private val background: Boolean,
) : Runnable {
    override fun run() {
        LocationHelper.failRequest(
            request, result, helper, background, null,
            "LOCATION_TIMEOUT", "定位超时，请到信号良好的位置重试",
        )
    }
}
