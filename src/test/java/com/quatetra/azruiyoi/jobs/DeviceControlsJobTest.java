package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlsJobTest {
    @Test
    public void deviceControlsSetVolumeAndWindowBrightnessAndStateReadsTheBattery() {
        AppHarness app = new AppHarness();
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        DartExecutor.Reply set = app.call(CapabilityPlugin.CHANNEL, "setDeviceControls",
            Map.of("mediaVolumePercent", 100, "brightnessPercent", 30));
        assertEquals(String.valueOf(set), "success", set.kind);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.3f, app.activity.getWindow().getAttributes().screenBrightness, 1e-6f);
        Map<?, ?> outcome = (Map<?, ?>) set.value;
        assertEquals("success", outcome.get("status"));
        assertEquals(100, outcome.get("mediaVolumePercent"));
        assertEquals(30, outcome.get("brightnessPercent"));
        assertEquals(Map.of("mediaVolume", true, "brightness", true), outcome.get("applied"));

        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
            .putExtra(BatteryManager.EXTRA_BATTERY_LOW, false));
        DartExecutor.Reply state = app.call(CapabilityPlugin.CHANNEL, "getDeviceState", null);
        assertEquals(String.valueOf(state), "success", state.kind);
        Map<?, ?> device = (Map<?, ?>) state.value;
        assertEquals(90, device.get("batteryLevel"));
        assertEquals(true, device.get("charging"));
        assertEquals(true, device.get("powerConnected"));
        assertEquals(false, device.get("batteryLow"));
        assertEquals("phone", device.get("deviceCategory"));
    }
}
