package app.monitor;

import android.location.Location;

import app.keyset.LocationHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a location request: with a fix, success with its coordinates; without one, the error
 * code and message given.
 */
public final class LocationResultAction {
    public final Location location;
    public final MethodChannel.Result result;
    public final String code;
    public final String message;
    public final LocationHelper helper;
    public final boolean background;

    public LocationResultAction(Location location, MethodChannel.Result result, String code,
            String message, LocationHelper helper, boolean background) {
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
        Map<String, Object> fix = new HashMap<>();
        fix.put("latitude", location.getLatitude());
        fix.put("longitude", location.getLongitude());
        fix.put("accuracy", (double) location.getAccuracy());
        fix.put("timestamp", location.getTime());
        fix.put("provider", location.getProvider());
        fix.put("background", background);
        fix.put("isApproximate", !helper.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION"));
        result.success(fix);
    }
}
