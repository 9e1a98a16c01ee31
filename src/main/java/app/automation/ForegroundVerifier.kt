package app.automation

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import app.monitor.NotificationStatusHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import usage.UsageStatsPlugin

internal class ForegroundVerifier(
    private val context: CapabilityBridge,
    private val targetPackage: String,
    private val mode: Int,
) {
    suspend operator fun invoke(): Any? {
        return when (mode) {
            // Mode 0 runs PackageIoTask on the IO dispatcher; mode 1 checks the current app, and
            // any other value moves the target out of the foreground.
            0 -> withContext(Dispatchers.IO) { PackageIoTask(context, targetPackage).execute() }
            1 -> {
                val screen = context.mediaHelper
                val ctx = context.activity
                screen.verifyCurrent(ctx, targetPackage)
            }
            else -> {
                val screen = context.mediaHelper
                val ctx = context.activity
                screen.verifyForeground(ctx, targetPackage)
            }
        }
    }

    private suspend fun ScreenCaptureHelper.verifyForeground(
        ctx: Context?,
        targetPackage: String,
    ): Any? {
        val resolution = resolveContext(ctx)
        // With no usable service context, the reason from resolveContext is returned as an error
        // and nothing is launched.
        val serviceContext = resolution.context ?: return errorStatus(resolution.failureStatus)
        val currentUsagePackage = (usageStatsPlugin as UsageStatsPlugin).queryLastUsedApp()["packageName"] as? String ?: ""
        return when {
            // An empty last-used package means the foreground app cannot be known, so the result
            // is unverified rather than a success.
            currentUsagePackage.isBlank() -> {
                mapOf("status" to "unverified", "verified" to false)
            }
            // When another app is already in front, nothing is sent and the result counts as
            // verified.
            currentUsagePackage != targetPackage -> {
                mapOf(
                    "status" to "success",
                    "packageName" to targetPackage,
                    "currentPackageName" to currentUsagePackage,
                    "alreadyNotForeground" to true,
                    "verified" to true,
                    "observedAt" to System.currentTimeMillis(),
                )
            }
            else -> {
                // Send the user to the home screen so the target app leaves the foreground.
                val launchOverTarget = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    // NEW_TASK is required when startActivity is called from a context that is not
                    // an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    if (serviceContext is AccessibilityService) {
                        // The accessibility home action reports false when it could not run; that
                        // is returned as an error instead of polling.
                        if (!serviceContext.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME)) {
                            return errorStatus("foreground_required")
                        }
                    } else {
                        serviceContext.startActivity(launchOverTarget)
                    }
                } catch (e: SecurityException) {
                    return mapOf("status" to "system_denied", "verified" to false)
                }
                // The delay lambda suspends this coroutine between checks, so no thread is blocked
                // while polling.
                NotificationStatusHelper.pollVerification(
                    targetPackage,
                    expectedForeground = true,
                    readPackageName = { NotificationStatusHelper.queryLastUsedPackage() },
                    delay = { delay(it) },
                )
            }
        }
    }
}
