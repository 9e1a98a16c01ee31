package com.quatetra.azruiyoi.capability.adapters

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.service.notification.NotificationListenerService

/**
 * The notification listener. Area H owns this service; this is the minimal form area I's code
 * needs to compile, plus `recentNotifications` (J48), which area I owns.
 */
class NotificationCollectorService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        instance = this
    }

    override fun onListenerDisconnected() {
        if (instance === this) instance = null
        super.onListenerDisconnected()
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        @Volatile
        @JvmStatic
        var instance: NotificationCollectorService? = null

        @JvmStatic
        fun isListenerEnabled(context: Context): Boolean {
            val enabled = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners") ?: ""
            val name = ComponentName(context, NotificationCollectorService::class.java)
            return enabled.split(':').any { ComponentName.unflattenFromString(it) == name }
        }

        @JvmStatic
        fun requestRebindIfNeeded(context: Context) {
            if (instance == null && isListenerEnabled(context)) {
                requestRebind(ComponentName(context, NotificationCollectorService::class.java))
            }
        }

        /**
         * The notifications now shown whose post time lies in [sinceMs, untilMs], newest first, at
         * most `limit` of them. Needs notification access; without a connected listener it fails.
         */
        @JvmStatic
        fun recentNotifications(context: Context, limit: Int, sinceMs: Long, untilMs: Long): List<Map<String, Any?>> {
            val service = instance ?: throw app.monitor.ServiceException(
                "SYSTEM_PERMISSION_REQUIRED",
                "请先在系统设置中允许读取通知",
            )
            val active = runCatching { service.activeNotifications }.getOrNull().orEmpty()
            return active
                .filter { it.postTime in sinceMs..untilMs }
                .sortedByDescending { it.postTime }
                .take(limit.coerceAtLeast(0))
                .map { sbn ->
                    val extras = sbn.notification.extras
                    mapOf(
                        "key" to sbn.key,
                        "packageName" to sbn.packageName,
                        "title" to extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
                        "text" to extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
                        "postedAt" to sbn.postTime,
                    )
                }
        }
    }
}
