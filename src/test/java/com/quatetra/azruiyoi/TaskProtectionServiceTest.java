package com.quatetra.azruiyoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class TaskProtectionServiceTest {
    @Test
    public void eachStartShowsTheLatestTextInTheForegroundNotification() {
        ServiceController<TaskProtectionService> controller = Robolectric.buildService(TaskProtectionService.class,
                new Intent().putExtra("notification_text", "正在上传")).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification shown = service.getLastForegroundNotification();
        assertEquals("正在上传", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        controller.withIntent(new Intent().putExtra("notification_text", "仍在处理")).startCommand(0, 2);
        assertEquals("仍在处理", service.getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        controller.destroy();
        assertTrue(service.isForegroundStopped());
    }
}
