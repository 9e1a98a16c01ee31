package app.automation

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.monitor.NotificationStatusHelper
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService
import kotlinx.coroutines.delay

/**
 * Brings apps to the front and checks which app is there (openApp, exitApp, returnToChatApp).
 * From the background an app can only be started or sent home through a connected accessibility
 * service, so that is the fallback when no activity is shown.
 */
open class ScreenCaptureHelper(
    @JvmField val context: Context?,
    @JvmField val usageStatsPlugin: Any?,
) {
    class Resolution(val context: Context?, val failureStatus: String)

    /** The activity when it is shown, else the connected restriction service. */
    fun resolveContext(activity: Context?): Resolution {
        if (activity is Activity && !activity.isFinishing && !activity.isDestroyed) return Resolution(activity, "")
        val service = AppRestrictionAccessibilityService.instance
        if (service != null) return Resolution(service, "")
        return Resolution(null, "foreground_required")
    }

    fun errorStatus(status: String?): Map<String, Any?> = mapOf(
        "status" to (status ?: "foreground_required"),
        "verified" to false,
        "observedAt" to System.currentTimeMillis(),
    )

    /** Starts the app's launcher activity and waits until usage stats see it in front. */
    suspend fun verifyCurrent(activity: Context?, targetPackage: String): Any? {
        val resolution = resolveContext(activity)
        val launcher = resolution.context ?: return errorStatus(resolution.failureStatus)
        val intent = launcher.packageManager.getLaunchIntentForPackage(targetPackage)
            ?: return mapOf("status" to "not_installed", "packageName" to targetPackage, "verified" to false)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        try {
            launcher.startActivity(intent)
        } catch (e: SecurityException) {
            return mapOf("status" to "system_denied", "verified" to false)
        }
        return NotificationStatusHelper.pollVerification(
            targetPackage,
            expectedForeground = false,
            readPackageName = { NotificationStatusHelper.queryLastUsedPackage() },
            delay = { delay(it) },
        )
    }
}
