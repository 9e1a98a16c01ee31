package app.monitor;

import android.location.Location;

import java.util.LinkedHashMap;
import java.util.Map;

import app.keyset.LocationHelper;
import io.flutter.plugin.common.MethodChannel;

/** Answers a location request: the fix, or the error when it ended without one. */
public final class LocationResultAction {
    public final Location location;
    public final MethodChannel.Result result;
    public final String code;
    public final String message;
    public final LocationHelper helper;
    public final boolean background;

    public LocationResultAction(Location location, MethodChannel.Result result, String code, String message,
            LocationHelper helper, boolean background) {
        this.location = location;
        this.result = result;
        this.code = code;
        this.message = message;
        this.helper = helper;
        this.background = background;
    }

    public void deliver() {
        if (location == null) {
            result.error(code, message, null);
            return;
        }
        Map<String, Object> fix = new LinkedHashMap<>();
        fix.put("latitude", location.getLatitude());
        fix.put("longitude", location.getLongitude());
        fix.put("accuracyMeters", (double) location.getAccuracy());
        fix.put("provider", location.getProvider());
        fix.put("timestamp", location.getTime());
        fix.put("isApproximate", !helper.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION"));
        fix.put("background", background);
        fix.put("observedAt", System.currentTimeMillis());
        result.success(fix);
    }
}
