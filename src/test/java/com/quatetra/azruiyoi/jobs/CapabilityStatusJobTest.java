package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Capability status and onboarding on the capability channel. */
@RunWith(RobolectricTestRunner.class)
public class CapabilityStatusJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    @Test
    public void statusReflectsDeviceStateAndOnboardingOpensSettings() {
        Application application = RuntimeEnvironment.getApplication();
        AndroidSide.bluetooth(Map.of("enabled", true));
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO);
        AppHarness app = new AppHarness();

        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "ping", null).value);
        assertEquals("com.quatetra.azruiyoi", ((Map<?, ?>) app.call(CAPABILITY, "getAppIdentity", null).value).get("packageName"));

        DartExecutor.Reply bluetooth = app.call(CAPABILITY, "getCapabilityStatus",
                Collections.singletonMap("capabilityId", "android.bluetooth"));
        Map<?, ?> status = (Map<?, ?>) bluetooth.value;
        assertEquals(Boolean.TRUE, status.get("supportedOnDevice"));
        assertEquals("granted", status.get("permissionState"));
        assertEquals("enabled", status.get("serviceState"));

        Map<?, ?> call = (Map<?, ?>) app.call(CAPABILITY, "getIncomingCallPermissions", null).value;
        assertEquals(Boolean.TRUE, call.get("microphone"));

        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "requestAccessibilityAccess", null).value);
        Intent accessibility = shadowOf(application).getNextStartedActivity();
        assertNotNull(accessibility);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());

        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "requestUsageStatsAccess", null).value);
        Intent usage = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        assertEquals("package:com.quatetra.azruiyoi", usage.getDataString());
    }
}
