package app.bridge2

import android.media.session.MediaSession
import com.ryanheise.audioservice.AudioService
import com.ryanheise.audioservice.MediaControl

// The names ExitDiagnosticsCollector reads from the running audio service, on the service's own fields.

/** Whether the service is in the foreground. */
val AudioService.r: Boolean get() = foreground

/** The processing state numbered 1 (idle) to 6 (error), in the order of AudioProcessingState. */
val AudioService.N: Int get() = processingState.ordinal + 1

val AudioService.J: Boolean get() = playing

val AudioService.z: MediaSession? get() = mediaSession

/** Whether the media session is active. */
fun MediaSession.P(): Boolean = isActive

val AudioService.F: android.media.MediaMetadata? get() = mediaMetadata

val AudioService.K: Boolean get() = notificationCreated

/** The ordinary controls (buttons). */
val AudioService.C: List<MediaControl> get() = controls.filter { it.customAction == null }

/** The controls the session shows as custom actions. */
val AudioService.D: List<MediaControl> get() = controls.filter { it.customAction != null }

val AudioService.s: Long get() = lastStateAtMs

val AudioService.v: Int get() = stopRequests

val AudioService.t_3: Long get() = stopRequestedAtMs

val AudioService.u: Long get() = stopCompletedAtMs

val AudioService.w: String? get() = stopFailureClass
