package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The health summary read from Health Connect, on the capability channel. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";
    private static final String WATCH = "'source':'com.example.watch','device':{'manufacturer':'Acme','model':'W1','type':1}";
    /** What a watch's and a phone's apps wrote on 5 March 2024 (UTC), as the start's health line gives it. */
    private static List<?> records() throws Exception {
        return (List<?>) DartSide.fromJson(new JSONArray("["
                + "{'type':'steps','start':'2024-03-05T01:00:00Z','end':'2024-03-05T02:00:00Z','count':1200," + WATCH + "},"
                + "{'type':'steps','start':'2024-03-05T10:00:00Z','end':'2024-03-05T11:00:00Z','count':800,'source':'com.example.phone'},"
                + "{'type':'heart_rate','start':'2024-03-05T01:00:00Z','end':'2024-03-05T01:02:00Z',"
                + "'samples':[{'time':'2024-03-05T01:00:00Z','bpm':60},{'time':'2024-03-05T01:01:40Z','bpm':80}]," + WATCH + "},"
                + "{'type':'sleep','start':'2024-03-05T00:01:00Z','end':'2024-03-05T07:01:00Z'," + WATCH + "},"
                + "{'type':'exercise','start':'2024-03-05T12:00:00Z','end':'2024-03-05T12:45:00Z','exerciseType':56,'source':'com.example.phone'}]"));
    }

    @Test
    public void permissionsAreAskedThenTheSummaryAddsUpTheInsertedRecords() throws Exception {
        AppHarness app = new AppHarness();

        DartExecutor.Reply denied = app.call(CAPABILITY, "getHealthSummary", new HashMap<>());
        assertEquals("SYSTEM_PERMISSION_REQUIRED", denied.errorCode);

        // The permission screen of the Health Connect provider, answered with every permission granted.
        DartExecutor.Reply request = app.dart.dartCall(CAPABILITY, "requestHealthPermissions", null);
        Intent asked = shadowOf(app.activity).peekNextStartedActivityForResult().intent;
        assertEquals("android.health.connect.action.REQUEST_HEALTH_PERMISSIONS", asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertNotNull(names);
        int[] results = new int[names.length];
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        AndroidSide.result(Activity.RESULT_OK, answer, null);
        assertEquals(request.toString(), Boolean.TRUE, request.value);

        Instant start = Instant.parse("2024-03-05T00:00:00Z");
        AndroidSide.health(records());

        Map<String, Object> window = new HashMap<>();
        window.put("startTimeMs", start.toEpochMilli());
        window.put("endTimeMs", start.plusSeconds(86400).toEpochMilli());
        DartExecutor.Reply summary = app.call(CAPABILITY, "getHealthSummary", window);
        assertEquals(summary.toString(), "success", summary.kind);
        Map<?, ?> value = (Map<?, ?>) summary.value;
        assertEquals(Boolean.TRUE, value.get("hasData"));
        assertEquals(2000L, ((Number) value.get("steps")).longValue());
        assertEquals(70, ((Number) value.get("averageHeartRate")).intValue());
        assertEquals(80, ((Number) value.get("latestHeartRate")).intValue());
        assertEquals(420L, ((Number) value.get("sleepMinutes")).longValue());
        assertEquals(45L, ((Number) value.get("exerciseMinutes")).longValue());
        assertEquals(1, ((Number) value.get("exerciseSessions")).intValue());
        assertEquals("all_sources", value.get("scope"));
        assertEquals(2, ((List<?>) value.get("sources")).size());

        Map<?, ?> status = (Map<?, ?>) app.call(CAPABILITY, "getDeviceHealthStatus", null).value;
        assertEquals("available", status.get("service"));
        assertEquals(Boolean.TRUE, status.get("readGranted"));
    }

    /**
     * A source filter keeps to that app's records; a window that is empty, or holds no records, has no data; an app
     * is a supported source when it requests a health write permission.
     */
    @Test
    public void summaryKeepsToItsSourceAndWindow() throws Exception {
        AppHarness app = new AppHarness();
        for (String type : new String[] {"STEPS", "HEART_RATE", "SLEEP", "EXERCISE", "HEALTH_DATA_IN_BACKGROUND"}) {
            AndroidSide.grant("android.permission.health.READ_" + type);
        }
        AndroidSide.health(records());
        long start = Instant.parse("2024-03-05T00:00:00Z").toEpochMilli();

        Map<?, ?> phone = (Map<?, ?>) app.call(CAPABILITY, "getHealthSummary",
                Map.of("startTimeMs", start, "endTimeMs", start + 86_400_000L, "sourcePackageName", "com.example.phone")).value;
        assertEquals(800L, ((Number) phone.get("steps")).longValue());
        assertNull(phone.get("averageHeartRate"));
        assertEquals("source_app", phone.get("scope"));
        assertEquals(1, ((List<?>) phone.get("sources")).size());

        Map<?, ?> empty = (Map<?, ?>) app.call(CAPABILITY, "getHealthSummary", Map.of("startTimeMs", start, "endTimeMs", start)).value;
        assertEquals(Boolean.FALSE, empty.get("hasData"));
        Map<?, ?> later = (Map<?, ?>) app.call(CAPABILITY, "getHealthSummary",
                Map.of("startTimeMs", start + 5 * 86_400_000L, "endTimeMs", start + 6 * 86_400_000L)).value;
        assertEquals(Boolean.FALSE, later.get("hasData"));
        assertEquals(0, ((List<?>) later.get("sources")).size());

        // A source is supported when its app's manifest requests a health write permission.
        AndroidSide.app(Map.of("packageName", "com.example.watch", "label", "Watch",
                "permissions", List.of("android.permission.health.READ_STEPS", "android.permission.health.WRITE_STEPS")));
        AndroidSide.app(Map.of("packageName", "com.example.reader", "label", "Reader",
                "permissions", List.of("android.permission.health.READ_STEPS")));
        assertEquals(Boolean.TRUE, app.call(CAPABILITY, "getHealthSourceSupport", Map.of("packageName", "com.example.watch")).value);
        assertEquals(Boolean.FALSE, app.call(CAPABILITY, "getHealthSourceSupport", Map.of("packageName", "com.example.reader")).value);
    }
}
