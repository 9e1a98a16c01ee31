package com.quatetra.azruiyoi.capability.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.service.notification.NotificationListenerService;

import androidx.core.app.NotificationManagerCompat;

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
}
