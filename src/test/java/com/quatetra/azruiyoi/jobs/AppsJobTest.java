package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {
    @Test
    public void appUsageSumsForegroundTimeAndOpenAppLaunchesTheApp() {
        AppHarness app = new AppHarness();
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        long start = now - 3_600_000L;
        shadowOf(usage).addEvent("com.example.reader", start + 1_000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.reader", start + 61_000, UsageEvents.Event.ACTIVITY_PAUSED);
        shadowOf(usage).addEvent("com.example.maps", start + 100_000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usage).addEvent("com.example.maps", start + 110_000, UsageEvents.Event.ACTIVITY_PAUSED);

        DartExecutor.Reply reply = app.call(CapabilityPlugin.CHANNEL, "getAppUsage",
            Map.of("startTimeMs", start, "endTimeMs", now, "topN", 5, "includeTotalUsage", true));
        assertEquals(String.valueOf(reply), "success", reply.kind);
        Map<?, ?> summary = (Map<?, ?>) reply.value;
        assertEquals(List.of(
            Map.of("packageName", "com.example.reader", "usageTimeMs", 60_000L),
            Map.of("packageName", "com.example.maps", "usageTimeMs", 10_000L)), summary.get("apps"));
        assertEquals(70_000L, summary.get("totalUsageMs"));

        AndroidSide.app(Map.of("packageName", "com.example.reader", "label", "Reader"));
        List<?> apps = (List<?>) app.call(CapabilityPlugin.CHANNEL, "getLaunchableApps", null).value;
        assertEquals("com.example.reader", ((Map<?, ?>) apps.get(0)).get("packageName"));

        DartExecutor.Reply opened = app.call(CapabilityPlugin.CHANNEL, "openApp", Map.of("packageName", "com.example.reader"));
        assertEquals(String.valueOf(opened), "success", opened.kind);
        assertEquals("com.example.reader", shadowOf(app.activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("success", ((Map<?, ?>) opened.value).get("status"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) opened.value).get("verified"));

        // The app comes back over the reader; leaving it shows the home screen.
        Map<?, ?> back = (Map<?, ?>) app.call(CapabilityPlugin.CHANNEL, "returnToChatApp", null).value;
        assertEquals(List.of("success", true, "com.quatetra.azruiyoi"), List.of(back.get("status"), back.get("verified"), back.get("currentPackageName")));
        Map<?, ?> left = (Map<?, ?>) app.call(CapabilityPlugin.CHANNEL, "exitApp", Map.of("packageName", "com.quatetra.azruiyoi")).value;
        assertEquals(List.of("success", true, "com.android.launcher3"), List.of(left.get("status"), left.get("verified"), left.get("currentPackageName")));
    }
}
