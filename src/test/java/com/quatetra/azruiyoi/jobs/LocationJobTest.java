package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
    @Test
    public void currentLocationAnswersWithTheNetworkFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHarness app = new AppHarness();

        DartExecutor.Reply reply = app.dart.dartCall(CapabilityPlugin.CHANNEL, "getCurrentLocation", Map.of("callId", "c1"));
        assertFalse(reply.done);
        AndroidSide.location(Map.of("latitude", 35.5, "longitude", 139.25, "accuracy", 30));

        assertEquals(String.valueOf(reply), "success", reply.kind);
        Map<?, ?> value = (Map<?, ?>) reply.value;
        assertEquals(35.5, ((Number) value.get("latitude")).doubleValue(), 1e-9);
        assertEquals(139.25, ((Number) value.get("longitude")).doubleValue(), 1e-9);
    }

    /** A request waiting for a fix keeps its callId (a second one is refused) until cancelLocation ends it. */
    @Test
    public void cancelLocationEndsTheWaitingRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness app = new AppHarness();
        DartExecutor.Reply waiting = app.dart.dartCall(CapabilityPlugin.CHANNEL, "getCurrentLocation", Map.of("callId", "c1"));
        assertEquals("REQUEST_IN_PROGRESS", app.call(CapabilityPlugin.CHANNEL, "getCurrentLocation", Map.of("callId", "c1")).errorCode);
        assertFalse(waiting.done);

        assertEquals("success", app.call(CapabilityPlugin.CHANNEL, "cancelLocation", Map.of("callId", "c1")).kind);
        assertEquals(String.valueOf(waiting), "CANCELLED", waiting.errorCode);
    }

    /** Choosing approximate location answers the request as granted, as getLocationStatus then counts it. */
    @Test
    public void approximateLocationAnswersThePermissionRequestAsGranted() {
        AppHarness app = new AppHarness();
        DartExecutor.Reply asked = app.dart.dartCall(CapabilityPlugin.CHANNEL, "requestLocationPermission", Map.of("background", false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(asked.done);
        AndroidSide.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(String.valueOf(asked), Boolean.TRUE, asked.value);

        // With MainActivity destroyed and the engine alive, a request has no activity to ask from.
        app.controller.pause().stop().destroy();
        DartExecutor.Reply background = app.call(CapabilityPlugin.CHANNEL, "requestLocationPermission", Map.of("background", true));
        assertEquals(String.valueOf(background), "CAPABILITY_UNAVAILABLE", background.errorCode);
    }
}
