package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.adapters.NotificationCollectorService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    @After
    public void unbind() {
        NotificationCollectorService.instance = null;
    }

    @Test
    public void recentNotificationsListsTheListenersNotificationsNewestFirst() {
        AppHarness app = new AppHarness();
        NotificationCollectorService listener = Robolectric.buildService(NotificationCollectorService.class).create().get();
        listener.onListenerConnected();
        long now = System.currentTimeMillis();
        shadowOf(listener).addActiveNotification(posted("com.example.chat", 1, notification(app, "Ann", "hello"), now - 60_000));
        shadowOf(listener).addActiveNotification(posted("com.example.mail", 2, notification(app, "Bob", "invoice"), now - 10_000));
        // Older than the default two hours: left out.
        shadowOf(listener).addActiveNotification(posted("com.example.news", 3, notification(app, "Old", "news"), now - 3 * 3_600_000L));

        DartExecutor.Reply reply = app.call(CapabilityPlugin.CHANNEL, "getRecentNotifications", Map.of("limit", 5));

        assertEquals(String.valueOf(reply), "success", reply.kind);
        List<?> items = (List<?>) reply.value;
        assertEquals(2, items.size());
        Map<?, ?> first = (Map<?, ?>) items.get(0);
        Map<?, ?> second = (Map<?, ?>) items.get(1);
        assertEquals("com.example.mail", first.get("packageName"));
        assertEquals("Bob", first.get("title"));
        assertEquals("com.example.chat", second.get("packageName"));
        assertEquals("hello", second.get("text"));
        assertEquals(now - 60_000, ((Number) second.get("postedAt")).longValue());
    }

    private static StatusBarNotification posted(String pkg, int id, Notification notification, long postTime) {
        return new StatusBarNotification(pkg, pkg, id, null, 10_001, 0, notification, Process.myUserHandle(), null, postTime);
    }

    private static Notification notification(AppHarness app, String title, String text) {
        return new Notification.Builder(app.activity, "misc")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .build();
    }
}
