package com.quatetra.azruiyoi.capability.adapters;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;

import app.monitor.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's notification listener. Being enabled for it is what lets MediaBridge read other apps'
 * media sessions (MediaSessionManager.getActiveSessions with this component) and lets the
 * capability channel read recent notifications.
 */
public class NotificationCollectorService extends NotificationListenerService {
    /** The connected listener, or null while the system has it unbound. */
    public static volatile NotificationCollectorService instance;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        if (instance == this) instance = null;
        super.onListenerDisconnected();
    }

    /** Whether the user has allowed this app's notification listener in Settings. */
    public static boolean isListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    /**
     * Asks the system to bind the listener again when access is granted but it is not connected
     * (for example after the app was updated or killed).
     */
    public static void requestRebindIfNeeded(Context context) {
        if (instance != null || !isListenerEnabled(context)) return;
        try {
            NotificationListenerService.requestRebind(
                    new ComponentName(context, NotificationCollectorService.class));
        } catch (RuntimeException ignored) {
            // The system refuses a rebind it considers unnecessary; the access state stays valid.
        }
    }

    /**
     * The notifications now shown whose post time lies in [sinceMs, untilMs], newest first, at most
     * limit of them. Needs notification access: without a connected listener it fails.
     */
    public static List<Map<String, Object>> recentNotifications(Context context, int limit, long sinceMs, long untilMs) {
        NotificationCollectorService service = instance;
        if (service == null) {
            throw new ServiceException("SYSTEM_PERMISSION_REQUIRED", "请先在系统设置中允许读取通知");
        }
        List<StatusBarNotification> active = new ArrayList<>();
        try {
            StatusBarNotification[] shown = service.getActiveNotifications();
            if (shown != null) active.addAll(Arrays.asList(shown));
        } catch (RuntimeException ignored) {
            // A listener the system is unbinding has nothing to show.
        }
        active.removeIf(sbn -> sbn.getPostTime() < sinceMs || sbn.getPostTime() > untilMs);
        active.sort((a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
        List<Map<String, Object>> recent = new ArrayList<>();
        for (StatusBarNotification sbn : active.subList(0, Math.min(active.size(), Math.max(limit, 0)))) {
            Bundle extras = sbn.getNotification().extras;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("key", sbn.getKey());
            item.put("packageName", sbn.getPackageName());
            item.put("title", text(extras, Notification.EXTRA_TITLE));
            item.put("text", text(extras, Notification.EXTRA_TEXT));
            item.put("postedAt", sbn.getPostTime());
            recent.add(item);
        }
        return recent;
    }

    private static String text(Bundle extras, String key) {
        CharSequence value = extras != null ? extras.getCharSequence(key) : null;
        return value != null ? value.toString() : null;
    }
}
