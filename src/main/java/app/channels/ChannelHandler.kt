/*
 * Serves as one callback object for many interfaces, with the integer kind, fixed at construction,
 * deciding what each callback does and how target is cast. The constructors only store kind and
 * target; those taking an event fix kind at 25 or 24 or take it as given. The listener-style
 * callbacks a, accept, b, c and get cast target and forward to it. onMethodCall routes Flutter
 * MethodChannel calls to the object in target, such as device keys, call audio, the countdown
 * widget, image sharing, the HTML preview, capability tools, badges, translation and downloads. A
 * kind whose cast does not match target's type fails with ClassCastException when the callback
 * runs.
 */
package app.channels

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.CeaUtil
import androidx.media3.extractor.TrackOutput
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.automation.BadgePlugin
import app.automation.CapabilityBridge
import app.automation.ResultRelay
import app.bridge2.AudioRouteTask
import app.bridge2.ApkUpdater as BackgroundCallPlugin
import app.bridge2.CallAudioController
import app.bridge2.CallCommunicationDevice
import app.bridge2.CountdownWidgetPlugin
import app.bridge2.CountdownWidgetStore
import app.bridge2.DeviceKeyManager
import app.bridge2.HtmlPreviewView
import app.bridge2.ActivityHolder as ImageSharePlugin
import app.download.DownloadPlugin
import app.jobs.JobTask
import app.provider.ProvidedValue
import app.tools.ToolException
import app.channel.TaskRunnable as WorkTask
import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.util.concurrent.TimeoutException
import app.task.RunnableTask
import app.translation.OfflineTranslator
import app.translation.StaleCheck
import app.translation.TranslatorService

/**
 * Dispatches Flutter method calls, player listener events and other callbacks to [target],
 * choosing the behaviour by [kind].
 */
class ChannelHandler : M0.h, MethodChannel.MethodCallHandler, OnApplyWindowInsetsListener, A3.p_2, M0.m_2, y3.c_2, N0.x_2 {
    /**
     * Selects the branch in every override; a value not matched falls to that callback's else
     * branch, so one value can behave differently in different callbacks.
     */
    val kind: Int
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Only data is kept, as target under kind 25, which the else branch of a reads as c1.B_2; the
     * other arguments are not stored.
     */
    constructor(event: R0.a_2?, info: c1.w_2?, data: c1.B_2?, error: IOException?, flag: Boolean) {
        kind = 25
        target = data
    }

    constructor(event: R0.a_2?, target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Fixes kind 24; the time value is not stored.
     */
    constructor(event: R0.a_2?, target: Any?, time: Long) {
        kind = 24
        this.target = target
    }

    override fun a(o: Any?) {
        // Kinds 12 to 17 hand target to the listener o through its methods, 22 and 23 write into
        // o's fields, and any other kind copies target's a into o's w.
        when (kind) {
            12 -> (o as J0.M_2).u(target as J0.E_2)
            13 -> (o as J0.M_2).e(target as J0.d_2)
            14 -> (o as J0.M_2).x(target as L0.c_2)
            15 -> (o as J0.M_2).u((target as Q0.y_2).k.Q)
            16 -> (o as J0.M_2).G(target as J0.G_2)
            17 -> (o as J0.M_2).l(target as List<Nothing>)
            22 -> (o as R0.i_2).o = target as J0.J_2
            23 -> {
                val counters = target as Q0.d_2
                val listener = o as R0.i_2
                // The counters add up across calls: with y at 3 and g at 2, y becomes 5, and a
                // second call adds 2 again.
                listener.y += counters.g
                listener.z += counters.e
            }
            24 -> o as R0.i_2
            else -> (o as R0.i_2).w = (target as c1.B_2).a
        }
    }

    override fun accept(o: Any?) {
        when (kind) {
            0 -> {
                val owner = target as H1.i_2
                val entry = o as H1.a_2
                // Each entry is always recorded in owner.c, but passed to owner.f only when no
                // start limit is set or entry.d has reached it; with j at 1000 and d at 999 the
                // item is stored but f is skipped.
                val item = H1.h(entry.b, s3.v.i(entry.a, entry.c))
                owner.c.add(item)
                val startLimit = owner.j
                // -9223372036854775807 means no limit is set.
                if (startLimit == -9223372036854775807L || entry.d >= startLimit) {
                    owner.f(item)
                }
            }
            else -> (target as B3.z).b(o as H1.a_2)
        }
    }

    override fun b(timeUs: Long, buffer: ParsableByteArray?) {
        when (kind) {
            // Both branches parse the caption bytes at timeUs and write them to target's m
            // outputs, kind 26 through consume and every other kind through consumeCcData; a null
            // buffer throws NullPointerException.
            26 -> CeaUtil.consume(timeUs, buffer!!, (target as D2.t_2).m as Array<TrackOutput>)
            else -> CeaUtil.consumeCcData(timeUs, buffer!!, (target as android.support.v4.media.session.t_2).m as Array<TrackOutput>)
        }
    }

    override fun c(o: Any?) {
        (target as ResultRelay).deliver(o)
    }

    /** Pads the view by 16 plus the window insets. */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val activity = target as CountdownWidgetConfigureActivity
        // The 16 passes through the activity's dpToPx before each side's inset is added; if
        // dpToPx(16) gives 42 and the top inset is 63, top padding becomes 105.
        val bars = insets.getInsets(135)
        view.setPadding(
            activity.dpToPx(16) + bars.left,
            activity.dpToPx(16) + bars.top,
            activity.dpToPx(16) + bars.right,
            activity.dpToPx(16) + bars.bottom,
        )
        // The insets are returned as received, not consumed.
        return insets
    }

    /**
     * Kind 10 yields target as Q0.P_2 and any other kind as ProvidedValue; only the type is
     * checked.
     */
    override fun get(): Any? = when (kind) {
        10 -> target as Q0.P_2
        else -> target as ProvidedValue
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            3 -> {
                val plugin = target as BackgroundCallPlugin
                // The call and result go to a WorkTask on the shared executor, so nothing is
                // answered on this thread.
                BackgroundCallPlugin.executor.execute(WorkTask(call, plugin, result, 1))
            }
            4 -> {
                val keys = target as DeviceKeyManager
                val method = call.method
                // getAppIdentity needs no alias; every other method fails with
                // DEVICE_KEY_INVALID_ALIAS unless alias is present and matches ALIAS_PATTERN,
                // checked before any key work.
                if (method == "getAppIdentity") {
                    try {
                        keys.sendAppIdentity(result)
                    } catch (e: Exception) {
                        result.error("APP_IDENTITY_UNAVAILABLE", "\u5e94\u7528\u8eab\u4efd\u9a8c\u8bc1\u6682\u65f6\u4e0d\u53ef\u7528", null)
                    }
                } else {
                    val alias = call.argument<String>("alias")
                    if (alias != null && DeviceKeyManager.ALIAS_PATTERN.matches(alias)) {
                        try {
                            when (method) {
                                "ensureKey" -> DeviceKeyManager.ensureKey(result, alias)
                                "sign" -> DeviceKeyManager.sign(alias, call.argument<String>("payload"), result)
                                else -> result.notImplemented()
                            }
                        } catch (e: Exception) {
                            // The error code names the method that failed, and the details carry
                            // the exception's simple class name rather than its message.
                            val code = when (method) {
                                "ensureKey" -> "DEVICE_KEY_PREPARE_FAILED"
                                "sign" -> "DEVICE_KEY_SIGN_FAILED"
                                else -> "DEVICE_KEY_UNAVAILABLE"
                            }
                            result.error(code, "\u8bbe\u5907\u5b89\u5168\u9a8c\u8bc1\u6682\u65f6\u4e0d\u53ef\u7528", e.javaClass.simpleName)
                        }
                    } else {
                        result.error("DEVICE_KEY_INVALID_ALIAS", "\u8bbe\u5907\u5bc6\u94a5\u6807\u8bc6\u65e0\u6548", null)
                    }
                }
            }
            5 -> {
                val controller = target as CallAudioController
                val sessions = controller.audioSessions
                // Once the controller is closed, every method, unknown ones included, gets
                // CALL_AUDIO_CLOSED.
                if (controller.closed) {
                    result.error("CALL_AUDIO_CLOSED", "\u901a\u8bdd\u97f3\u9891\u9002\u914d\u5df2\u91ca\u653e", null)
                } else {
                    try {
                        when (call.method) {
                            "outputs" -> result.success(sessions.U().map { (it as CallCommunicationDevice).toMap() })
                            "end" -> {
                                val id = CallAudioController.sessionId(call)
                                // clearSession runs before the reply value is computed.
                                controller.clearSession(id)
                                result.success(sessions.E(id))
                            }
                            "begin" -> result.success(sessions.w(CallAudioController.sessionId(call)))
                            "useSpeaker" -> controller.runOnSession(
                                CallAudioController.sessionId(call), result, AudioRouteTask(controller, call, 1)
                            )
                            "selectOutput" -> controller.runOnSession(
                                CallAudioController.sessionId(call), result, AudioRouteTask(controller, call, 0)
                            )
                            else -> result.notImplemented()
                        }
                    } catch (e: Exception) {
                        result.error("CALL_AUDIO_PLATFORM_FAILED", "\u901a\u8bdd\u97f3\u9891\u64cd\u4f5c\u5931\u8d25", null)
                    }
                }
            }
            6 -> {
                val plugin = target as CountdownWidgetPlugin
                val args = call.arguments
                try {
                    // A new store is built from the plugin's context on every call; any exception,
                    // including a failed cast of the arguments to a map, becomes COUNTDOWN_WIDGET
                    // with its message.
                    val store = CountdownWidgetStore(plugin.context)
                    // takeOpenEvent returns the pending event and clears it in one atomic step, so
                    // a second call gets null.
                    when (call.method) {
                        "update" -> result.success(store.update(args as Map<*, *>))
                        "pin" -> plugin.pinWidget(store, args as Map<*, *>, result)
                        "snapshot" -> result.success(store.snapshot())
                        "backgroundDone" -> {
                            // The reply goes out before the callback runs; the callback gets false
                            // only when the arguments are exactly false, so null or a map count as
                            // true.
                            result.success(null)
                            plugin.onBackgroundDone?.invoke(args != false)
                        }
                        "takeOpenEvent" -> result.success(CountdownWidgetPlugin.pendingOpenEvent.getAndSet(null))
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    result.error("COUNTDOWN_WIDGET", e.message, null)
                }
            }
            8 -> {
                val plugin = target as ImageSharePlugin
                val args = call.arguments
                val method = call.method
                if (method == "share") {
                    // share needs a map whose bytes entry is a byte array, otherwise it fails at
                    // once; a missing or non-string title falls back to a fixed default.
                    val map = args as? Map<*, *>
                    val bytes = map?.get("bytes") as? ByteArray
                    if (bytes == null) {
                        result.error("SHARE_FAILED", "invalid image", null)
                    } else {
                        val title = map?.get("title") as? String ?: "\u5206\u4eab\u81f3"
                        // Sharing runs on a new thread, and JobTask receives the result to answer.
                        Thread(JobTask(plugin, bytes, title, result, 5)).start()
                    }
                } else {
                    val bytes = args as? ByteArray
                    if (method != "save") {
                        result.notImplemented()
                    } else if (bytes == null || plugin.pendingSave != null) {
                        result.error("SAVE_UNAVAILABLE", "\u65e0\u6cd5\u4fdd\u5b58", null)
                    } else {
                        val activity = plugin.activity
                        // Below API level Q writing needs WRITE_EXTERNAL_STORAGE; without it the
                        // bytes and result are parked in pendingSave and permission is requested,
                        // with no reply sent here.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                            activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        ) {
                            plugin.pendingSave = Pair(bytes, result)
                            activity.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 8074)
                        } else {
                            Thread(WorkTask(bytes, plugin, result, 9)).start()
                        }
                    }
                }
            }
            9 -> {
                val preview = target as HtmlPreviewView
                when (call.method) {
                    "status" -> result.success(
                        preview.status + mapOf(
                            "resourcesBlocked" to preview.resourcesBlocked.get(),
                            "hasScriptError" to preview.hasScriptError.get(),
                        )
                    )
                    "close" -> {
                        preview.close()
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
            19 -> {
                val bridge = target as CapabilityBridge
                // A ToolException keeps its own code; any other exception becomes
                // TOOL_EXECUTION_FAILED with its message or a fixed fallback.
                try {
                    bridge.handle(call, result)
                } catch (e: ToolException) {
                    result.error(e.code, e.message, null)
                } catch (e: Exception) {
                    result.error("TOOL_EXECUTION_FAILED", e.message ?: "\u80fd\u529b\u8c03\u7528\u5931\u8d25", null)
                }
            }
            20 -> {
                val badges = target as BadgePlugin
                when (call.method) {
                    "isAppForeground" -> {
                        val info = ActivityManager.RunningAppProcessInfo()
                        // getMyMemoryState fills importance for this process; lower numbers mean
                        // more important, so IMPORTANCE_FOREGROUND or below counts as foreground.
                        ActivityManager.getMyMemoryState(info)
                        result.success(info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    }
                    "sync" -> try {
                        // A missing count becomes 0 and a negative one is clamped to 0, so -3
                        // syncs as 0; duplicate unread keys collapse in the set.
                        val count = call.argument<Number>("count")?.toInt() ?: 0
                        val unreadKeys = call.argument<List<String>>("unreadKeys")
                        result.success(badges.sync(if (count >= 0) count else 0, unreadKeys?.toSet() ?: emptySet()))
                    } catch (e: Exception) {
                        result.error("BADGE_SYNC_FAILED", "\u89d2\u6807\u8bf7\u6c42\u4e0d\u53ef\u7528", null)
                    }
                    else -> result.notImplemented()
                }
            }
            29 -> {
                val service = target as TranslatorService
                when (call.method) {
                    // Loads (or keeps) the model bundle in a directory under files/ or app_flutter.
                    // Without the model files or the ORT extensions library the load fails and
                    // the reply says so.
                    "load" -> {
                        val path = call.argument<String>("path")
                        service.executor.execute {
                            try {
                                val dir = service.resolveSafePath(path)
                                // The model is rebuilt only when none is loaded or the resolved
                                // directory differs; loading the same path again keeps the session
                                // and just replies true.
                                if (service.session == null || service.modelPath != dir.path) {
                                    service.release()
                                    service.session = OfflineTranslator(dir)
                                    service.modelPath = dir.path
                                }
                                // The work runs on service.executor, so every reply is posted
                                // through mainHandler to answer on the main thread.
                                service.mainHandler.post { result.success(true) }
                            } catch (e: Throwable) {
                                service.mainHandler.post { result.error("TRANSLATION_MODEL_UNAVAILABLE", e.message ?: e.javaClass.simpleName, null) }
                            }
                        }
                    }
                    "translate" -> {
                        val text = call.argument<String>("text")
                        // A detach after this point makes the run stale, and it stops at its next check.
                        val stale = StaleCheck(service.pendingCount.get(), service)
                        service.executor.execute {
                            try {
                                // A missing session ends in the last catch as TRANSLATION_FAILED;
                                // null text is translated as an empty string.
                                val session = service.session ?: throw IllegalStateException("Translation model not loaded")
                                val translated = session.translate(text ?: "", stale)
                                service.mainHandler.post { result.success(translated) }
                            } catch (e: InterruptedException) {
                                // InterruptedException and TimeoutException get their own codes;
                                // these catches must stay ahead of Throwable, which would take
                                // them too.
                                service.mainHandler.post { result.error("TRANSLATION_CANCELLED", e.message, null) }
                            } catch (e: TimeoutException) {
                                service.mainHandler.post { result.error("TRANSLATION_TIMEOUT", e.message, null) }
                            } catch (e: Throwable) {
                                service.mainHandler.post { result.error("TRANSLATION_FAILED", e.message ?: e.javaClass.simpleName, null) }
                            }
                        }
                    }
                    "cancel" -> {
                        // As on detach: the running translation turns stale first, so it answers cancelled.
                        service.pendingCount.incrementAndGet()
                        service.session?.cancel()
                        // The reply does not wait for the running translation to stop.
                        result.success(null)
                    }
                    "unload" -> {
                        // Unload is queued on the same executor, and the reply is sent without
                        // waiting for it to run.
                        service.executor.execute(RunnableTask(24, service))
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
            else -> {
                val downloads = target as DownloadPlugin
                // The generation is read before the method is chosen and handed to the worker, so
                // a later cancel, which increments it, leaves that worker holding an older number.
                val generation = downloads.generation.get()
                // storage replies with the usable bytes of the files directory; any method not
                // named here goes to the download executor.
                when (call.method) {
                    "cancel" -> {
                        downloads.generation.incrementAndGet()
                        downloads.activeJob?.cancel()
                        result.success(null)
                    }
                    "mobile" -> {
                        val manager = downloads.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
                        // The reply is true only when there is an active network with a cellular
                        // transport; no active network gives false.
                        result.success(capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    }
                    "storage" -> result.success(downloads.context.filesDir.usableSpace)
                    else -> downloads.executor.execute(
                        io.flutter.embedding.android.e_2(call, downloads, generation, result, 2)
                    )
                }
            }
        }
    }
}
