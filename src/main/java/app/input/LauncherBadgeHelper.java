package app.input;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.quatetra.azruiyoi.LauncherBadgeShortcutActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Set;

public abstract class LauncherBadgeHelper {
    /**
     * Cancels every active notification that has the fixed badge id or is posted on one of the
     * three badge channels.
     */
    public static void clearUnreadNotifications(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        Set badgeChannels = SetsKt.setOf(new String[]{"unread_summary", "proactive_messages", "message_board"});
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        ArrayList obj = new ArrayList();
        for (StatusBarNotification o : activeNotifications) {
            if (o.getId() == 1096438357 || badgeChannels.contains(o.getNotification().getChannelId())) {
                obj.add(o);
            }
        }
        for (Object o : obj) {
            StatusBarNotification sbn = (StatusBarNotification) o;
            // Tag and id together identify a posted notification. Cancelling by id alone would
            // leave tagged ones behind.
            notificationManager.cancel(sbn.getTag(), sbn.getId());
        }
    }

    /**
     * Records the last unread set as cleared, then cancels the badge notifications and sends a
     * count of zero.
     */
    public static void clearLauncherBadge(LauncherBadgeShortcutActivity launcherBadgeShortcutActivity) {
        SharedPreferences prefs = launcherBadgeShortcutActivity.getSharedPreferences("launcher_badge_visibility", 0);
        Set emptySet = SetsKt.emptySet();
        Set<String> lastUnread = prefs.getStringSet("last_unread", (Set<String>)emptySet);
        Set lastUnreadOrEmpty = lastUnread;
        // Falls back to the empty set so toSet always receives a collection.
        if (lastUnread == null) {
            lastUnreadOrEmpty = emptySet;
        }
        // commit() writes synchronously, so the cleared set is stored before the notifications and
        // badge are reset.
        prefs.edit().putStringSet("cleared_unread", CollectionsKt.toSet(lastUnreadOrEmpty)).commit();
        LauncherBadgeHelper.clearUnreadNotifications(launcherBadgeShortcutActivity);
        LauncherBadgeHelper.requestVivoBadge(launcherBadgeShortcutActivity, 0);
    }

    /**
     * Reports the outcome as a status string and never throws. Non-vivo devices get standard_only,
     * and any exception gives vivo_request_failed.
     */
    public static String requestVivoBadge(Context context, int count) {
        String targetPackage = "com.vivo.abe";
        if (!StringsKt.equals(Build.MANUFACTURER, "vivo", true)) {
            return "standard_only";
        }
        // 0 is PackageManager.PERMISSION_GRANTED. Any other value means the vivo badge permission
        // is absent.
        if (context.checkSelfPermission("com.vivo.notification.permission.BADGE_ICON") != 0) {
            return "vivo_permission_missing";
        }
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                ComponentName component = launchIntent.getComponent();
                if (component != null) {
                    // 0x10000 is PackageManager.MATCH_DEFAULT_ONLY, so this resolves the default
                    // home app.
                    ResolveInfo homeInfo = context.getPackageManager().resolveActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0x10000);
                    String packageName = (homeInfo != null && homeInfo.activityInfo != null) ? homeInfo.activityInfo.packageName : null;
                    boolean relayInstalled;
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.vivo.abe", 0);
                        // system app or updated system app
                        relayInstalled = (applicationInfo.flags & 0x81) != 0;
                    }
                    catch (PackageManager.NameNotFoundException ignore) {
                        relayInstalled = false;
                    }
                    // Only the two listed launchers are supported. When the relay is installed,
                    // the broadcast stays addressed to it.
                    if (!Intrinsics.areEqual(packageName, "com.bbk.launcher2") && !Intrinsics.areEqual(packageName, "com.vivo.launcher")) {
                        targetPackage = null;
                    } else if (!relayInstalled) {
                        // without the relay the broadcast goes straight to the launcher
                        targetPackage = packageName;
                    }
                    if (targetPackage == null) {
                        return "unsupported_launcher";
                    }
                    // The count passes through MathUtils.clamp with bounds 0 and 99. Delivery is
                    // never confirmed, hence the unverified statuses.
                    context.sendBroadcast(new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM").setPackage(targetPackage).putExtra("packageName", context.getPackageName()).putExtra("className", component.getClassName()).putExtra("notificationNum", RangesKt.coerceIn(count, 0, 99)));
                    if (relayInstalled) {
                        return "vivo_relay_submitted_unverified";
                    }
                    return "broadcast_submitted_unverified";
                }
            }
            // Reached when the app has no launch intent or the intent has no component.
            return "launcher_activity_missing";
        }
        catch (Exception ignore) {
            return "vivo_request_failed";
        }
    }
}
