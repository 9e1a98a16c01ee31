/*
 * Builds one diagnostics snapshot map for process exits, Java crash evidence, memory, build
 * identity, the music notification and, on request, voice audio. Each section is a map, and most
 * come from DiagnosticsSource.capture with a source name, an observation time and an optional
 * unit. The exit section is built first: ExitInfoCollector fills two shared holders, which are
 * read only after its capture returns. Exit candidates and crash evidence are both limited to the
 * thirty minutes ending at the single `now` taken at the start. The maps are then joined with `+`,
 * and the music notification and voice audio entries are appended last.
 */
package app.bridge2

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Debug
import app.input.DiagnosticsSource
import com.quatetra.azruiyoi.MainActivity
import com.ryanheise.audioservice.AudioService
import java.io.File
import kotlin.jvm.internal.Ref

// Produce the exit, crash evidence, memory, build identity, music notification
// and voice audio diagnostics snapshot.
class ExitDiagnosticsCollector(
    val context: Context,
    val activity: MainActivity,
    val voiceAudioRequested: Boolean,
) : () -> Any? {
    /**
     * Returns a fresh map on each call and keeps no state between calls; only the two Ref holders
     * below carry values out of the exit collector.
     */
    override fun invoke(): Any {
        // Align the exit-history window with the snapshot observation time.
        val now = System.currentTimeMillis()
        // These holders start at an empty list and an unavailable trace result, so those defaults
        // remain if the collector never assigns them.
        val candidates = Ref.ObjectRef<List<ExitCandidate>>()
        candidates.element = emptyList()
        val traceResult = Ref.ObjectRef<Map<String, Any?>>()
        traceResult.element = ExitTraceParser.unavailableResult("no_anr_candidate_in_window")
        // The collector gets the shared holders, the same `now`, and a reference to MainActivity's
        // exitReasonName; the returned map is later published as exitSource and exitCoverage.
        val systemExit = DiagnosticsSource.capture(
            "android_application_exit_info",
            now,
            null,
            ExitInfoCollector(context, traceResult, candidates, now, app.dispatch.LambdaInvoker(1, activity, MainActivity::class.java, "exitReasonName", "exitReasonName(Ljava/lang/Integer;)Ljava/lang/String;", 0, 0, 1)),
        )
        // Keep only Android's six newest candidates. Android does not expose a
        // recorded process identity, so candidates must never be attributed to
        // this process or this startup session.
        val retainedCandidates = candidates.element
            .take(6)
            .filter { it.timestampMs in (now - 30L * 60L * 1_000L)..now }
        // Every retained candidate is tagged candidate_only and carries the same observedAtMs, so
        // consumers cannot mistake it for an identity match.
        val recentExits = retainedCandidates.map { exit ->
            mapOf(
                "processId" to exit.processId,
                "exitReason" to exit.reason,
                "exitImportance" to exit.importance,
                "exitTimestampMs" to exit.timestampMs,
                "source" to "android_application_exit_info",
                "observedAtMs" to now,
                "identityMatch" to "candidate_only",
                "identityMatchReason" to "process_instance_not_reported_by_android",
            )
        }
        // Picks the newest timestamp; the cast to Long holds because exitTimestampMs always comes
        // from ExitCandidate.timestampMs. With no retained candidate, selected is null and the
        // fallbacks below apply.
        val selected = recentExits.maxByOrNull { value -> value["exitTimestampMs"] as Long }
        // The count fields use the first six raw candidates before the window filter, so they
        // explain why retainedCandidates may be shorter than six.
        val details = mapOf(
                // These latest-candidate fields are not attributable to this process.
                "exitReason" to (selected?.get("exitReason") ?: "unavailable"),
                "exitImportance" to (selected?.get("exitImportance") ?: "unavailable"),
                "exitTimestampMs" to (selected?.get("exitTimestampMs") ?: 0L),
                "exitIdentityMatch" to if (selected == null) "unknown" else "candidate_only",
                "exitIdentityMatchReason" to
                    if (selected == null) "no_candidate_within_observed_window"
                    else "process_instance_not_reported_by_android",
                "recentProcessExits" to recentExits,
                "exitCoverageScope" to "latest_six_candidates_within_thirty_minutes",
                "exitObservedAtMs" to now,
                // Six is a bounded recency window, not proof of local
                // retention: false does not demonstrate complete coverage.
                "exitLimitReached" to (candidates.element.size >= 6),
                "exitRecordLimit" to 6,
                "exitOutsideWindowCount" to
                    candidates.element.take(6).count {
                        // With now = 10,000,000 the window starts at 8,200,000, so a candidate at
                        // 8,000,000 counts here, while one at 10,000,500 counts as a future
                        // timestamp instead.
                        it.timestampMs < now - 30L * 60L * 1_000L
                    },
                "exitFutureTimestampCount" to
                    candidates.element.take(6).count { it.timestampMs > now },
            )
        // Reported as the current process id next to the candidates, which stay unattributed.
        val currentProcessId = android.os.Process.myPid()
        // Project only validated crash evidence from the observed window; a
        // rejection is reported as a stable reason.
        val filesDir = context.filesDir
        // The branches run in order: capture disabled, file absent, file oversized, then content
        // checks. Any exception thrown on the way becomes evidence_read_failed instead of aborting
        // the snapshot.
        val crashEvidence = try {
            val source = File(filesDir, "native-java-crash.evidence")
            if (!CrashEvidence.collectingEvidence) {
                mapOf(
                    "status" to "disabled",
                    "missingReason" to "capture_disabled",
                )
            } else if (!source.isFile) {
                mapOf(
                    "status" to "unavailable",
                    "missingReason" to "not_retained",
                )
            } else if (source.length() > 12_288L) {
                // Files over 12,288 bytes are rejected before any read, using the same limit that
                // is reported as limitBytes.
                CrashEvidence.markUnavailable(source, "invalid_evidence")
            } else {
                // lineSequence never yields an empty list (an empty file gives one empty line), so
                // first() cannot throw here. "version=1" must open the file, as buildEvidence writes it.
                val lines = String(CrashEvidence.readCapped(source), Charsets.UTF_8)
                    .lineSequence()
                    .toList()
                // Only the first pid= line counts; a value such as pid=abc parses to null and
                // makes the evidence invalid.
                val pid = lines.firstOrNull { it.startsWith("pid=") }
                    ?.substringAfter('=')?.toIntOrNull()
                val timestamp = lines.firstOrNull { it.startsWith("timestampMs=") }
                    ?.substringAfter('=')?.toLongOrNull()
                // The pid and timestamp must be positive and the first line must be exactly
                // version=1, or the file is marked invalid_evidence.
                if (pid == null || pid <= 0 || timestamp == null || timestamp <= 0 ||
                    lines.first() != "version=1"
                ) {
                    CrashEvidence.markUnavailable(source, "invalid_evidence")
                } else if (timestamp !in (now - 30L * 60L * 1_000L)..now) {
                    // The rejected timestamp is added to the map that markUnavailable returns, so
                    // the out-of-window time stays visible.
                    CrashEvidence.markUnavailable(
                        source,
                        "outside_observed_window",
                    ) + mapOf("timestampMs" to timestamp)
                } else {
                    // Only lines that match the stack-frame pattern, or exception= lines holding a
                    // valid class name, are kept. The version, pid and timestamp lines and any
                    // other text are dropped from the stack.
                    val projection = lines.filter { line ->
                        CrashEvidence.stackFramePattern.matches(line) ||
                            (line.startsWith("exception=") &&
                                CrashEvidence.classNamePattern.matches(line.substringAfter('=')))
                    }
                    mapOf(
                        "status" to "available",
                        "source" to "own_uncaught_java_projection",
                        "processId" to pid,
                        "timestampMs" to timestamp,
                        "identityMatch" to "candidate_only",
                        "stack" to projection.joinToString("\n"),
                        "limitBytes" to 12_288,
                    )
                }
            }
        } catch (error: Exception) {
            // Covers failures from the file checks, reads and markUnavailable alike, and keeps no
            // detail of the exception.
            mapOf(
                "status" to "unavailable",
                "missingReason" to "evidence_read_failed",
            )
        }
        // The crash evidence and the other sections are added to the exit details; no key here
        // collides with a key in details.
        val processExit = details + mapOf(
            "processId" to currentProcessId,
            "javaCrash" to crashEvidence,
            "exitCoverage" to systemExit["status"],
            "exitSource" to systemExit,
            "anrTrace" to if (systemExit["status"] == "available") {
                // The parsed trace is used only when the exit source reports available. Otherwise
                // the exit source's missingReason, or exit_source_unavailable, becomes the trace's
                // reason.
                traceResult.element
            } else ExitTraceParser.unavailableResult(
                systemExit["missingReason"] as? String ?: "exit_source_unavailable"
            ),
            "memorySnapshot" to run {
                // Each memory capture below takes its own currentTimeMillis, so their timestamps
                // can differ slightly from `now`.
                val samplingProcessId = android.os.Process.myPid()
                mapOf(
                    "samplingPolicy" to "existing_diagnostic_snapshot_only",
                    "processId" to samplingProcessId,
                    "system" to DiagnosticsSource.capture(
                        "android_activity_manager_memory_info",
                        System.currentTimeMillis(),
                        "bytes",
                    ) {
                        // getMemoryInfo fills the passed MemoryInfo in place, which is why the
                        // object is created with `also`.
                        val memory = ActivityManager.MemoryInfo().also {
                            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
                        }
                        mapOf(
                            "availableBytes" to memory.availMem,
                            "totalBytes" to memory.totalMem,
                            "lowMemory" to memory.lowMemory,
                            "thresholdBytes" to memory.threshold,
                        )
                    },
                    "javaHeap" to DiagnosticsSource.capture(
                        "java_runtime",
                        System.currentTimeMillis(),
                        "bytes",
                    ) {
                        // These are the Java runtime's own heap figures in bytes: currently
                        // allocated heap, free space within it, and the maximum it may grow to.
                        val runtime = Runtime.getRuntime()
                        mapOf(
                            "allocatedBytes" to runtime.totalMemory(),
                            "freeBytes" to runtime.freeMemory(),
                            "maximumBytes" to runtime.maxMemory(),
                        )
                    },
                    "nativeHeap" to DiagnosticsSource.capture(
                        "android_debug_native_heap",
                        System.currentTimeMillis(),
                        "bytes",
                    ) {
                        mapOf(
                            "allocatedBytes" to Debug.getNativeHeapSize(),
                            "freeBytes" to Debug.getNativeHeapFreeSize(),
                            "allocatedCardinality" to
                                "current_process_lifetime_maximum_at_snapshot",
                        )
                    },
                    "processPss" to DiagnosticsSource.capture(
                        "android_debug_memory_info",
                        System.currentTimeMillis(),
                        "kibibytes",
                    ) {
                        // Debug.getMemoryInfo fills this object in place; its PSS fields are in
                        // kilobytes, matching the kibibytes unit.
                        val memory = Debug.MemoryInfo()
                        Debug.getMemoryInfo(memory)
                        mapOf(
                            "totalKb" to memory.totalPss.toLong(),
                            "javaKb" to memory.dalvikPss.toLong(),
                            "nativeKb" to memory.nativePss.toLong(),
                            "otherKb" to memory.otherPss.toLong(),
                        )
                    },
                    "processImportance" to DiagnosticsSource.capture(
                        "android_activity_manager_my_memory_state",
                        System.currentTimeMillis(),
                        null,
                    ) {
                        // getMyMemoryState writes this process's importance into the passed
                        // object.
                        val state = ActivityManager.RunningAppProcessInfo()
                        ActivityManager.getMyMemoryState(state)
                        mapOf("importance" to state.importance)
                    },
                )
            },
            "buildIdentity" to DiagnosticsSource.capture(
                "android_package_info",
                System.currentTimeMillis(),
                null,
            ) {
                @Suppress("DEPRECATION")
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // On API 28 and later the full long version code is used; older releases widen the
                // int versionCode.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode
                } else {
                    info.versionCode.toLong()
                }
                // A null versionName is reported as an empty string.
                mapOf("versionName" to (info.versionName ?: ""), "versionCode" to versionCode)
            },
            )
        val service = AudioService.instance
        // A mutable map is used because fields are added conditionally and notificationPresent may
        // later be removed.
        val musicNotification = HashMap<String, Any?>()
        musicNotification["diagnosticsEnabled"] = true
        musicNotification["observedAtMs"] = System.currentTimeMillis()
        musicNotification["servicePresent"] = service != null
        musicNotification["stopReceiptStatus"] = if (service == null)
            "unavailable_service_not_running" else "live_service"
        // The fields in this block are present only while an AudioService instance exists.
        service?.let { running ->
                musicNotification["foreground"] = running.r
                // Codes 1 to 6 map to the names below; any other code throws.
                musicNotification["processingState"] = when (running.N) {
                    1 -> "idle"
                    2 -> "loading"
                    3 -> "buffering"
                    4 -> "ready"
                    5 -> "completed"
                    6 -> "error"
                    else -> throw NullPointerException()
                }
                musicNotification["playing"] = running.J
                val session = running.z
                musicNotification["sessionActive"] = session != null && session.P()
                musicNotification["hasMetadata"] = running.F != null
                musicNotification["notificationCreated"] = running.K
                musicNotification["ordinaryActionCount"] = running.C.size
                musicNotification["sessionCustomActionCount"] = running.D.size
                musicNotification["lastStateAtMs"] = running.s
                musicNotification["stopRequests"] = running.v
                musicNotification["stopRequestedAtMs"] = running.t_3
                musicNotification["stopCompletedAtMs"] = running.u
                musicNotification["stopFailureClass"] = running.w
        }
        try {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager
            // Set to false before the scan, so it becomes true only if a matching notification is
            // found.
            musicNotification["notificationPresent"] = false
            // The match requires id 1124 and a null tag; if several match, the last one's values
            // remain.
            manager.activeNotifications.forEach { active ->
                if (active.id == 1124 && active.tag == null) {
                    val notification = active.notification
                    musicNotification["notificationPresent"] = true
                    // Infix `and` binds tighter than `!=`, so this tests (flags and
                    // FLAG_FOREGROUND_SERVICE) != 0; flags of 0x40 give true.
                    musicNotification["notificationForegroundFlag"] =
                        notification.flags and Notification.FLAG_FOREGROUND_SERVICE != 0
                    musicNotification["postedActionCount"] = notification.actions?.size ?: 0
                }
            }
            musicNotification["notificationQueryStatus"] = "available"
        } catch (error: RuntimeException) {
            // On failure the key is removed rather than left false, so a query failure never reads
            // as the notification being absent.
            musicNotification.remove("notificationPresent")
            musicNotification["notificationQueryStatus"] = "missing"
            musicNotification["notificationQueryFailureClass"] = error.javaClass.simpleName
        }
        // Audio state is gathered only when the caller requested it; otherwise a fixed
        // not_collected map explains why.
        val voiceAudioState = if (voiceAudioRequested) {
                DiagnosticsSource.capture(
                    "android_audio_manager",
                    System.currentTimeMillis(),
                    null,
                ) {
                    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Playback counts if music is active or any active stream is media usage with
                    // music content. Below API 26 only isMusicActive is checked.
                    val playback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        audio.isMusicActive || audio.activePlaybackConfigurations.any { config ->
                            val attributes = config.audioAttributes
                            attributes.usage == AudioAttributes.USAGE_MEDIA &&
                                attributes.contentType == AudioAttributes.CONTENT_TYPE_MUSIC
                        }
                    } else audio.isMusicActive
                    // On API 24 and later this is true when any active recording uses the MIC or
                    // DEFAULT source; on older releases it is true without any query.
                    val sourceRecording = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        audio.activeRecordingConfigurations.any { config ->
                            val source = config.clientAudioSource
                            source == MediaRecorder.AudioSource.MIC ||
                                source == MediaRecorder.AudioSource.DEFAULT
                        }
                    } else true
                    // audioFocus is derived from playback: detected music playback gives
                    // interrupted, and none gives no_competition.
                    mapOf(
                        "mode" to audio.mode,
                        "audioFocus" to if (playback) "interrupted" else "no_competition",
                        "otherMediaInterruptionObserved" to playback,
                        "sourceSpecificRecordingObserved" to sourceRecording,
                        "recordingScope" to "android_active_recording_configurations",
                        "personalizedSuggestionStatus" to "not_collected_by_android_public_api",
                    )
                }
        } else mapOf(
            "status" to "not_collected",
            "reason" to "unrelated_trigger",
        )
        // The music notification and voice audio entries go last and do not overwrite any earlier
        // key.
        return processExit + mapOf(
            "musicNotification" to musicNotification,
            "voiceAudioState" to voiceAudioState,
        )
    }
}
