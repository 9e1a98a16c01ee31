package app.monitor

import android.location.Location
import app.automation.LocationRequestState
import app.keyset.LocationHelper
import io.flutter.plugin.common.MethodChannel
import java.util.function.Consumer

/** The fix of LocationManager.getCurrentLocation (API 30+); a null or stale fix is ignored. */
class LocationConsumer(
    private val request: LocationRequestState,
    private val result: MethodChannel.Result,
    private val helper: LocationHelper,
    private val background: Boolean,
) : Consumer<Location?> {
    override fun accept(location: Location?) {
        LocationHelper.handleLocation(request, result, helper, background, location)
    }
}
