package app.input

import android.app.KeyguardManager
import android.os.Handler
import android.os.PowerManager
import android.os.SystemClock
import app.automation.GeometryCheckCallback
import app.automation.NativeSignals
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

object TargetReadyChecker {
    /**
     * pendingResult gets at most one reply; once finished is set, reentry from delayed polls does
     * nothing.
     */
    @JvmStatic
    fun pollTargetReady(
        deadline: Long,
        finished: Ref.BooleanRef,
        mainHandler: Handler,
        pendingResult: MethodChannel.Result,
        pendingRevision: Any?,
        pendingSession: String
    ) {
        if (finished.element) return

        val targetState = captureTargetState(pendingSession, "before", pendingRevision)
        // Hard failures report their own code before the deadline check, so they are not reported
        // as a timeout.
        if (handleNonReadyState(finished, pendingResult, targetState)) return

        // deadline must be on the uptimeMillis clock.
        if (SystemClock.uptimeMillis() >= deadline) {
            failRequest(finished, pendingResult, "TARGET_NOT_READY", "暂时无法确认目标画面，请返回目标 App 后继续")
            return
        }

        if (targetState == "WINDOW_PENDING") {
            // Retry until the target window shows up or the deadline passes.
            mainHandler.postDelayed({
                pollTargetReady(deadline, finished, mainHandler, pendingResult, pendingRevision, pendingSession)
            }, 100)
        } else {
            // Only READY reaches this branch.
            val capture = TogetherPlayCaptureService.instance
            if (capture == null) {
                failRequest(finished, pendingResult, "CAPTURE_NOT_READY", "请重新允许共享画面")
                return
            }
            val callback = GeometryCheckCallback(deadline, finished, mainHandler, pendingResult, pendingRevision, pendingSession)
            capture.startCapture(pendingSession, deadline, callback)
        }
    }

    @JvmStatic
    fun failRequest(finished: Ref.BooleanRef, pendingResult: MethodChannel.Result, code: String, message: String) {
        if (finished.element) return
        // The flag is set before replying so a reentrant call cannot send a second reply.
        finished.element = true
        pendingResult.error(code, message, null)
    }

    @JvmStatic
    fun captureTargetState(sessionId: String, stage: String, revision: Any?): String {
        val observation = TogetherPlayAccessibilityService.instance
        val payload: Map<String, Any?> = if (observation != null) {
            val activePackage = observation.activePackage()
            val keyguard = observation.getSystemService(KeyguardManager::class.java)
            val power = observation.getSystemService(PowerManager::class.java)
            val locked = keyguard.isKeyguardLocked
            val interactive = power.isInteractive
            mapOf(
                "reason" to when {
                    sessionId != observation.sessionId || observation.targetPackage == null -> "SESSION_ENDED"
                    locked || !interactive -> "SCREEN_LOCKED"
                    activePackage == null -> "WINDOW_PENDING"
                    activePackage != observation.targetPackage -> "TARGET_CHANGED"
                    else -> "READY"
                },
                "expectedPackage" to observation.targetPackage,
                "actualPackage" to activePackage,
                "locked" to locked,
                "interactive" to interactive,
                "revision" to observation.revision,
                "windows" to observation.windows.map {
                    mapOf("id" to it.id, "type" to it.type, "focused" to it.isFocused, "active" to it.isActive)
                }
            )
        } else {
            mapOf("reason" to "SESSION_ENDED")
        }
        // A snapshot is signalled for every check, whatever the outcome.
        NativeSignals.dispatchSignal("targetSnapshot", sessionId, payload + ("stage" to stage))
        // A revision mismatch overrides any reason. With no service the payload has no revision,
        // so a non-null expected revision yields CAPTURE_CANCELLED, not SESSION_ENDED.
        return if (payload["revision"] != revision) "CAPTURE_CANCELLED" else payload["reason"] as String
    }

    @JvmStatic
    fun handleNonReadyState(
        finished: Ref.BooleanRef,
        pendingResult: MethodChannel.Result,
        reason: String
    ): Boolean {
        // Returns true once the request has ended; the reason becomes the error code.
        if (reason == "READY" || reason == "WINDOW_PENDING") return false
        val message = when (reason) {
            "TARGET_CHANGED" -> "已离开目标 App，请返回后继续"
            else -> "本次观察已中止，请检查控制状态"
        }
        failRequest(finished, pendingResult, reason, message)
        return true
    }
}
