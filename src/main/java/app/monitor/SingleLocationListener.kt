package app.monitor

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import app.automation.LocationRequestState
import app.keyset.LocationHelper
import io.flutter.plugin.common.MethodChannel

/** The fix of LocationManager.requestSingleUpdate (before API 30). */
class SingleLocationListener(
    private val request: LocationRequestState,
    private val result: MethodChannel.Result,
    private val helper: LocationHelper,
    private val background: Boolean,
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        LocationHelper.handleLocation(request, result, helper, background, location)
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    override fun onProviderEnabled(provider: String) = Unit

    override fun onProviderDisabled(provider: String) = Unit
}
