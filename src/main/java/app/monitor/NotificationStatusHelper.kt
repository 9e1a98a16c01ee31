package app.monitor

import android.content.Context
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService
import usage.UsageStatsPlugin

/** Reads which app is in front and waits for an app to come to or leave the foreground. */
object NotificationStatusHelper {
    /** Set by the capability holder; usage stats are read through it. */
    @JvmStatic
    var appContext: Context? = null

    /** The active window's package from the restriction service, else the last resumed app. */
    @JvmStatic
    fun queryLastUsedPackage(): String? {
        val service = AppRestrictionAccessibilityService.instance
        if (service != null) {
            val root = runCatching { service.rootInActiveWindow }.getOrNull()
            try {
                root?.packageName?.toString()?.let { return it }
            } finally {
                root?.recycle()
            }
        }
        val context = appContext ?: return null
        return runCatching { UsageStatsPlugin(context).queryLastUsedApp()["packageName"] as? String }
            .getOrNull()?.takeUnless { it.isBlank() }
    }

    /**
     * Polls every 150 ms for up to 3 s. With `expectedForeground` the target starts in front and
     * must leave it; without, it must come to the front.
     */
    suspend fun pollVerification(
        targetPackage: String,
        expectedForeground: Boolean,
        readPackageName: suspend () -> String?,
        delay: suspend (Long) -> Unit,
    ): Map<String, Any?> {
        var current: String? = null
        repeat(20) { attempt ->
            current = readPackageName()
            val inFront = current == targetPackage
            if (current != null && inFront != expectedForeground) {
                return mapOf(
                    "status" to "success",
                    "packageName" to targetPackage,
                    "currentPackageName" to current,
                    "verified" to true,
                    "observedAt" to System.currentTimeMillis(),
                )
            }
            if (attempt < 19) delay(150L)
        }
        return mapOf(
            "status" to "unverified",
            "packageName" to targetPackage,
            "currentPackageName" to current,
            "verified" to false,
            "observedAt" to System.currentTimeMillis(),
        )
    }
}
