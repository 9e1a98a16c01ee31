package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.TaskProtectionService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskProtectionJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/task_protection";

    /** J25: start, update and stop drive TaskProtectionService with the text Dart gives. */
    @Test
    public void taskProtectionStartsUpdatesAndStopsTheForegroundService() {
        AppHarness app = new AppHarness();
        Application application = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(application, TaskProtectionService.class);

        DartExecutor.Reply start = app.call(CHANNEL, "startTaskProtection",
                Collections.singletonMap("notificationText", "正在上传"));
        assertEquals("success", start.kind);
        assertEquals(Boolean.TRUE, start.value);
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull(started);
        assertEquals(service, started.getComponent());
        assertEquals("正在上传", started.getStringExtra("notification_text"));

        DartExecutor.Reply update = app.call(CHANNEL, "updateNotification", Collections.emptyMap());
        assertEquals(Boolean.TRUE, update.value);
        assertEquals("正在处理任务", shadowOf(application).getNextStartedService().getStringExtra("notification_text"));

        DartExecutor.Reply stop = app.call(CHANNEL, "stopTaskProtection", null);
        assertEquals(Boolean.TRUE, stop.value);
        assertEquals(service, shadowOf(application).getNextStoppedService().getComponent());
    }
}
