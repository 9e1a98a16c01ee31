package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: the health summary read from Health Connect, on the capability channel. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobTest {
    private static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    @Test
    public void permissionsAreAskedThenTheSummaryAddsUpTheInsertedRecords() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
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
        Metadata watch = new Metadata(new DataOrigin("com.example.watch"), new Device("Acme", "W1", 1));
        Metadata phone = new Metadata(new DataOrigin("com.example.phone"), null);
        List<Record> records = Arrays.asList(
                new StepsRecord(start.plusSeconds(3600), null, start.plusSeconds(7200), null, 1200, watch),
                new StepsRecord(start.plusSeconds(36000), null, start.plusSeconds(39600), null, 800, phone),
                new HeartRateRecord(start.plusSeconds(3600), null, start.plusSeconds(3720), null, Arrays.asList(
                        new HeartRateRecord.Sample(start.plusSeconds(3600), 60),
                        new HeartRateRecord.Sample(start.plusSeconds(3700), 80)), watch),
                new SleepSessionRecord(start.plusSeconds(60), null, start.plusSeconds(60 + 7 * 3600), null, watch),
                new ExerciseSessionRecord(start.plusSeconds(43200), null, start.plusSeconds(43200 + 45 * 60), null, 56, phone));
        HealthConnectClient client = HealthConnectClient.getOrCreate(application, HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> client.insertRecords(records, continuation));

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
}
