package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    /** Once the user gives notification access, the recent notifications are those shown, the app's own among them. */
    @Test
    public void recentNotificationsListWhatIsShownOnceNotificationAccessIsGiven() {
        AppHarness app = new AppHarness();
        app.call("com.quatetra.azruiyoi/task_protection", "startTaskProtection", Map.of("notificationText", "Saving notes"));
        assertEquals("SYSTEM_PERMISSION_REQUIRED", app.call(CapabilityPlugin.CHANNEL, "getRecentNotifications", null).errorCode);

        AndroidSide.grant(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
        DartExecutor.Reply reply = app.call(CapabilityPlugin.CHANNEL, "getRecentNotifications", null);

        assertEquals(String.valueOf(reply), "success", reply.kind);
        List<?> items = (List<?>) reply.value;
        assertEquals(1, items.size());
        Map<?, ?> shown = (Map<?, ?>) items.get(0);
        assertEquals(app.activity.getPackageName(), shown.get("packageName"));
        assertEquals("Saving notes", shown.get("text"));
    }
}
