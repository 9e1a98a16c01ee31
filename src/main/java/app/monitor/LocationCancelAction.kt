package app.monitor

import app.automation.LocationRequestState
import app.keyset.LocationHelper
import io.flutter.plugin.common.MethodChannel

/** `cancelLocation`: ends the request with CANCELLED (nothing when it has already ended). */
class LocationCancelAction(
    private val request: LocationRequestState,
    private val result: MethodChannel.Result,
    private val helper: LocationHelper,
    private val background: Boolean,
) : () -> Unit {
    override fun invoke() {
        LocationHelper.failRequest(request, result, helper, background, null, "CANCELLED", "定位已取消")
    }
}
