package com.quatetra.azruiyoi.capability.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RecentNotificationsTest {
    @After
    public void tearDown() {
        NotificationCollectorService.instance = null;
    }

    private static StatusBarNotification posted(Context context, String pkg, int id, String title, long postTime) {
        Notification notification = new Notification.Builder(context, "c").setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, notification, Process.myUserHandle(), postTime);
    }

    @Test
    public void recentNotificationsAreTheNewestInTheWindow() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationCollectorService service = Robolectric.setupService(NotificationCollectorService.class);
        service.onListenerConnected();
        Shadows.shadowOf(service).addActiveNotification(posted(context, "a.chat", 1, "old", 500L));
        Shadows.shadowOf(service).addActiveNotification(posted(context, "a.chat", 2, "first", 1_000L));
        Shadows.shadowOf(service).addActiveNotification(posted(context, "b.mail", 3, "second", 2_000L));
        Shadows.shadowOf(service).addActiveNotification(posted(context, "b.mail", 4, "third", 3_000L));
        Shadows.shadowOf(service).addActiveNotification(posted(context, "c.news", 5, "future", 9_000L));

        List<Map<String, Object>> recent = NotificationCollectorService.recentNotifications(context, 2, 1_000L, 5_000L);
        assertEquals(2, recent.size());
        assertEquals("third", recent.get(0).get("title"));
        assertEquals("second", recent.get(1).get("title"));
        assertEquals("b.mail", recent.get(0).get("packageName"));
        assertEquals(3_000L, recent.get(0).get("postedAt"));
    }
}
