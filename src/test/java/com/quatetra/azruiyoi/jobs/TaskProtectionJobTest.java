package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskProtectionJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/task_protection";

    /** start and update run TaskProtectionService in the foreground with the text Dart gives; stop ends it. */
    @Test
    public void taskProtectionStartsUpdatesAndStopsTheForegroundService() {
        AppHarness app = new AppHarness();
        NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        DartExecutor.Reply start = app.call(CHANNEL, "startTaskProtection",
                Collections.singletonMap("notificationText", "正在上传"));
        assertEquals("success", start.kind);
        assertEquals(Boolean.TRUE, start.value);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("正在上传", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        DartExecutor.Reply update = app.call(CHANNEL, "updateNotification", Collections.emptyMap());
        assertEquals(Boolean.TRUE, update.value);
        List<Notification> updated = shadowOf(notifications).getAllNotifications();
        assertEquals(1, updated.size());
        assertEquals("正在处理任务", updated.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        DartExecutor.Reply stop = app.call(CHANNEL, "stopTaskProtection", null);
        assertEquals(Boolean.TRUE, stop.value);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
