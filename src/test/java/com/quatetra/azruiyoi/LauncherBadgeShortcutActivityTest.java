package com.quatetra.azruiyoi;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeShortcutActivityTest {
    @Test
    public void theShortcutClearsTheBadgeNotificationsAndMarksTheUnreadSetCleared() {
        new AppHarness();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("launcher_badge_visibility", 0);
        prefs.edit().putStringSet("last_unread", new HashSet<>(Arrays.asList("m1", "m2"))).commit();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("unread_summary", "u", NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("calls", "c", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(7, new Notification.Builder(context, "unread_summary").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        manager.notify(1096438357, new Notification.Builder(context, "calls").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        manager.notify(9, new Notification.Builder(context, "calls").setSmallIcon(android.R.drawable.ic_dialog_info).build());

        AndroidSide.shortcut("clear_badge");

        assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), prefs.getStringSet("cleared_unread", null));
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(9, manager.getActiveNotifications()[0].getId());
    }
}
