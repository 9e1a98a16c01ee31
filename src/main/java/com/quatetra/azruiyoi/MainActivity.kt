/*
 * Hosts the app's Flutter UI on an engine taken from EnginePreloader and registers the native side
 * of its platform channels on that engine. configureFlutterEngine builds engine-scoped singletons
 * (CameraBridge, MusicOverlay, FlutterEngineHolder and the static slot holders) only when the
 * engine differs by identity from the one they hold, and rebuilds activity-scoped bridges on every
 * call. cleanUpFlutterEngine tears the activity-scoped ones down again. Lifecycle callbacks keep
 * overlay and camera flags in step with foreground state and record the last lifecycle event in
 * shared preferences. Pending MethodChannel results are stored in fields or helper objects, then
 * completed and cleared from onActivityResult, onRequestPermissionsResult or onDestroy.
 */
package com.quatetra.azruiyoi

import app.aessiv.AesSivKeyManager
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.session.MediaSessionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import app.automation.CapabilityChannelHandler
import app.automation.CapabilityPlugin
import app.bluetooth.PluginHandler
import app.bluetooth.PluginTask
import app.bridge2.DiagnosticExporter as ActivityHelper
import app.bridge2.ApkUpdater
import app.bridge2.CallAudioController
import app.bridge2.CallCapturePlugin
import app.bridge2.CameraBridge
import app.bridge2.CameraController
import app.bridge2.CameraLauncher
import app.bridge2.CountdownWidgetPlugin
import app.bridge2.EngineCleanupListener
import app.bridge2.EngineLifecycleWatcher
import app.bridge2.FloatingPlayerOverlay
import app.bridge2.FlutterEngineHolder
import app.bridge2.ActivityHolder as ImageExporter
import app.bridge2.ImageImportTask
import app.bridge2.MusicOverlay
import app.bridge2.MusicOverlayEngineListener
import app.bridge2.MessageForwarder
import app.bridge2.NativeMethodHandler
import app.bridge2.PcmOutputBridge
import app.bridge2.ActivityState as PhotoPicker
import app.bridge2.RecoveryStore
import app.bridge2.WebSessionFactory
import app.channel.TaskRunnable
import com.quatetra.azruiyoi.capability.adapters.NotificationCollectorService
import io.flutter.plugin.common.StandardMethodCodec
import engine.EnginePreloader
import app.channels.ChannelHandler as DelegatingCallHandler
import app.input.ComponentHolder
import app.input.OpenCountdownIntents
import app.input.StaticSlotHolderA
import app.input.StaticSlotHolderB
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.lang.ref.WeakReference
import app.mediasession.MediaBridge
import app.overlay.OverlayPlugin
import app.translation.TranslatorPlugin
import androidx.work.WorkManager

class MainActivity : FlutterActivity() {
    companion object {
        /** Read by helper classes before they touch the activity; the value itself is unused. */
        const val NO_VALUE = 0
    }

    /**
     * Attached in configureFlutterEngine, then detached and set to null in cleanUpFlutterEngine;
     * the previous plugin is detached before a new one is assigned, so at most one per activity is
     * attached.
     */
    var nativeHandlers: CountdownWidgetPlugin? = null
    @JvmField
    var pendingPermissionResult: MethodChannel.Result? = null
    @JvmField
    var pendingPickResult: MethodChannel.Result? = null
    @JvmField
    var pendingPickReturnsPath = false
    @JvmField
    var pendingCaptureResult: MethodChannel.Result? = null
    @JvmField
    var pendingCaptureFile: File? = null
    @JvmField
    var launchAction: String? = null
    /**
     * Kept so onNewIntent can push launchAction to Dart. It is null between cleanUpFlutterEngine
     * and the next configureFlutterEngine, and the push is skipped then.
     */
    var launcherShortcutChannel: MethodChannel? = null
    var mediaSessionBridge: MediaBridge? = null
    var apkUpdateBridge: ApkUpdater? = null
    /**
     * The lazy handlers are created on first use; onDestroy reads photoPickerHandler and
     * captureHandler, so both exist by the end even if no request was made.
     */
    val imageExportHandler by lazy { ImageExporter(this) }
    val photoPickerHandler by lazy { PhotoPicker(this) }
    val captureHandler by lazy { CameraLauncher(this) }
    @JvmField
    val instanceId = "${Integer.toHexString(System.identityHashCode(this))}-${java.lang.Long.toHexString(SystemClock.elapsedRealtime())}"
    @JvmField
    var hasSavedState = false
    @JvmField
    var trimMemoryLevel = 0
    @JvmField
    var configurationChangeCount = 0
    @JvmField
    var overlayLayout: FrameLayout? = null
    @JvmField
    var diagnosticState: Map<String, Any?> = emptyMap()
    val activityHelper by lazy { ActivityHelper(this) }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // A non-null engine here makes FlutterActivity use it instead of creating its own, which
        // is why configureFlutterEngine compares engines by identity before rebuilding shared
        // state.
        return EnginePreloader.obtain(context)
    }

    /**
     * Releases only the activity-scoped bridges. Engine-scoped singletons stay in place and are
     * replaced only when configureFlutterEngine later sees a different engine.
     */
    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        nativeHandlers?.detach()
        nativeHandlers = null
        // The bridge is marked stopped before its handler and channel are detached.
        apkUpdateBridge?.let { bridge ->
            bridge.stopped = true
            bridge.channel?.setMethodCallHandler(null)
            bridge.channel = null
        }
        apkUpdateBridge = null
        mediaSessionBridge?.dispose()
        mediaSessionBridge = null
        launcherShortcutChannel = null
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // A bridge left from an earlier configure call is stopped and unhooked before the new
        // updater takes over the same channel name.
        apkUpdateBridge?.let { bridge ->
            bridge.stopped = true
            bridge.channel?.setMethodCallHandler(null)
            bridge.channel = null
        }
        val updater = ApkUpdater(this)
        val updateChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/apk_update",
        )
        updater.channel = updateChannel
        updateChannel.setMethodCallHandler(DelegatingCallHandler(3, updater))
        apkUpdateBridge = updater
        flutterEngine.plugins.add(TranslatorPlugin())

        // Holds a weak reference to this activity, not to the engine. onDestroy clears it only if
        // it still points here.
        FlutterEngineHolder.engineRef = WeakReference(this)
        // Identity check: a component built for another engine, or none at all, is disposed and
        // rebuilt, while the same engine keeps it. Recreating the activity on the same preloaded
        // engine therefore leaves it untouched.
        val existingComponent = ComponentHolder.component
        if (existingComponent?.engine !== flutterEngine) {
            existingComponent?.dispose(true)
            ComponentHolder.component = PcmOutputBridge(flutterEngine)
        }
        val existingSlot = StaticSlotHolderA.converterSlot
        if (existingSlot?.engine !== flutterEngine) {
            existingSlot?.release(true)
            // The application context is passed so these long-lived slots never hold the activity
            // itself.
            val context = applicationContext.applicationContext
            StaticSlotHolderA.converterSlot = CallAudioController(context, flutterEngine)
        }
        val existingRegistry = StaticSlotHolderB.registrySlot
        if (existingRegistry?.engine !== flutterEngine) {
            existingRegistry?.dispose(true)
            val context = applicationContext.applicationContext
            StaticSlotHolderB.registrySlot = CallCapturePlugin(context, flutterEngine)
        }

        // The activity reference is refreshed on every call, while the engine-bound camera setup
        // below runs only when the engine changes.
        CameraBridge.activityRef = WeakReference(this)
        if (CameraBridge.engine !== flutterEngine) {
            CameraBridge.reset()
            CameraBridge.engine = flutterEngine
            CameraBridge.appContext = applicationContext
            val renderer: FlutterRenderer = flutterEngine.renderer
            // The lambdas read CameraBridge at call time, so rotation and viewport values are
            // current when the controller asks. Events are cast to Map before being emitted.
            CameraBridge.cameraSession = CameraController(
                this.applicationContext,
                renderer,
                { CameraBridge.displayDegrees() },
                { CameraBridge.viewportAspect() },
                { event: Any? -> CameraBridge.emit(event as Map<*, *>) },
            )
            val cameraChannel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.quatetra.azruiyoi/call_camera",
            )
            cameraChannel.setMethodCallHandler(AesSivKeyManager(8))
            EventChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.quatetra.azruiyoi/call_camera/events",
            ).setStreamHandler(RecoveryStore())
            // The listener is added once per engine, inside the identity check, so repeated
            // configure calls do not stack listeners.
            flutterEngine.addEngineLifecycleListener(EngineLifecycleWatcher(flutterEngine))
        }

        // The voice-call channel stored here is what onCreate and onNewIntent use to send
        // "restore"; until an engine is configured it is null and those calls are skipped.
        if (FlutterEngineHolder.engine !== flutterEngine) {
            FlutterEngineHolder.engine = flutterEngine
            val channel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.quatetra.azruiyoi/voice_call",
            )
            channel.setMethodCallHandler(OverlayPlugin(this.applicationContext, 2))
            FlutterEngineHolder.channel = channel
            flutterEngine.addEngineLifecycleListener(EngineCleanupListener(this.applicationContext, flutterEngine))
            // audio_service's handler channel: PluginHandler kind 7 registers itself on the messenger.
            PluginHandler(flutterEngine.dartExecutor.binaryMessenger)
            // Downloads, once per engine too, so a recreated activity's cancel reaches the running
            // download (ChannelHandler's else branch; 18 is a kind no other branch takes).
            MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.quatetra.azruiyoi/downloads",
            ).setMethodCallHandler(app.channels.ChannelHandler(18, app.download.DownloadPlugin(applicationContext)))
        }

        // Same pattern as CameraBridge: the activity reference is always updated, and the overlay,
        // channel and listener are rebuilt only for a new engine.
        MusicOverlay.activityRef = WeakReference(this)
        if (MusicOverlay.engine !== flutterEngine) {
            MusicOverlay.dispose()
            MusicOverlay.engine = flutterEngine
            MusicOverlay.appContext = applicationContext
            // The forwarder is given MusicOverlay.INSTANCE and the dispatchAction(String, String)
            // signature, so overlay callbacks reach that method.
            MusicOverlay.overlay = FloatingPlayerOverlay(
                context = this.applicationContext,
                callbacks = MessageForwarder(2, MusicOverlay.INSTANCE, MusicOverlay::class.java, "dispatchAction", "dispatchAction(Ljava/lang/String;Ljava/lang/String;)V", 0, 0),
            )
            val musicChannel = MethodChannel(
                flutterEngine.dartExecutor.binaryMessenger,
                "com.quatetra.azruiyoi/music_overlay",
            )
            musicChannel.setMethodCallHandler(OverlayPlugin(this.applicationContext, 1))
            MusicOverlay.channel = musicChannel
            flutterEngine.addEngineLifecycleListener(MusicOverlayEngineListener(flutterEngine))
        }

        val platformViewRegistry =
            flutterEngine.platformViewsController.registry
        // Registered on every configure call with a factory bound to this engine's messenger.
        platformViewRegistry.registerViewFactory(
            "com.quatetra.azruiyoi/html_preview",
            WebSessionFactory(flutterEngine.dartExecutor.binaryMessenger),
        )
        val imageExportChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/image_export",
        )
        imageExportChannel.setMethodCallHandler(DelegatingCallHandler(8, imageExportHandler))
        val decodeMessenger = flutterEngine.dartExecutor.binaryMessenger
        // Built with a background task queue, so decode calls are handled off the platform thread.
        val decodeChannel = MethodChannel(
            decodeMessenger,
            "com.quatetra.azruiyoi/chat_image_decode",
            StandardMethodCodec.INSTANCE,
            decodeMessenger.makeBackgroundTaskQueue(),
        )
        decodeChannel.setMethodCallHandler(AesSivKeyManager(9))

        // When the widget provider is no longer installed, clear its leftover preferences, cache and work.
        val widgetContext = applicationContext
        val widgetComponentName = ComponentName(
            widgetContext.packageName,
            "com.quatetra.azruiyoi.CountdownAppWidgetProvider",
        )
        // getReceiverInfo throws NameNotFoundException when the provider is absent.
        // MATCH_DISABLED_COMPONENTS makes a merely disabled provider count as present. That
        // specific catch comes first, so the general Exception catch below only handles other
        // failures of the check.
        try {
            widgetContext.packageManager.getReceiverInfo(widgetComponentName, PackageManager.MATCH_DISABLED_COMPONENTS)
        } catch (throwable: PackageManager.NameNotFoundException) {
            try {
                widgetContext.getSharedPreferences("countdown_widgets", MODE_PRIVATE).edit().clear().apply()
                val directory = File(widgetContext.cacheDir, "countdown-widgets")
                // Deletion runs only if the directory's canonical parent is the cache directory
                // itself. Only plain files are removed, and directory.delete() returns false,
                // leaving the directory, if anything else remains inside it.
                if (directory.canonicalFile.parentFile == widgetContext.cacheDir.canonicalFile) {
                    directory.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
                    directory.delete()
                }
                // Both unique work names are cancelled; cancelling a name with no work queued has
                // no effect.
                WorkManager.getInstance(widgetContext).apply {
                    cancelUniqueWork("countdown-refresh")
                    cancelUniqueWork("countdown-periodic")
                }
            } catch (error: Exception) {
                // Only the exception's class name is logged, and setup continues either way.
                Log.w("CalendarCompatibility", "Widget retirement deferred: ${error.javaClass.simpleName}")
            }
        } catch (throwable: Exception) {
            Log.w("CalendarCompatibility", "Provider check deferred: ${throwable.javaClass.simpleName}")
        }
        // The plugin from an earlier configure call is detached before the new one attaches to
        // this messenger.
        nativeHandlers?.detach()
        val countdownWidgetPlugin = CountdownWidgetPlugin(this, null)
        countdownWidgetPlugin.attach(flutterEngine.dartExecutor.binaryMessenger)
        nativeHandlers = countdownWidgetPlugin

        // Hand the capability plugin its channel handler.
        val capabilityHandler = CapabilityChannelHandler(this)
        // plugins.get returns null when the plugin is not registered, and the is-check then skips
        // handing over the handler.
        val capabilityPlugin = flutterEngine.plugins.get(CapabilityPlugin::class.java)
        if (capabilityPlugin is CapabilityPlugin) {
            capabilityPlugin.setActiveListener(capabilityHandler)
        }

        // Together-listen bridge: MediaSession + NotificationListener native bridge.
        mediaSessionBridge?.dispose()
        val mediaContext = applicationContext
        val mediaBridge = MediaBridge()
        mediaBridge.context = mediaContext
        mediaBridge.sessionManager = mediaContext.getSystemService("media_session") as MediaSessionManager
        mediaBridge.mainHandler = Handler(Looper.getMainLooper())
        mediaBridge.componentName = ComponentName(mediaContext, NotificationCollectorService::class.java)
        val mediaMessenger = flutterEngine.dartExecutor.binaryMessenger
        val mediaChannel = MethodChannel(mediaMessenger, "com.quatetra.azruiyoi/together_listen_media_session")
        // The same MediaBridge object is both the method handler and the event stream handler, and
        // it keeps references to both channels.
        mediaChannel.setMethodCallHandler(mediaBridge)
        mediaBridge.methodChannel = mediaChannel
        val mediaEvents = EventChannel(
            mediaMessenger,
            "com.quatetra.azruiyoi/together_listen_media_session_events",
        )
        mediaEvents.setStreamHandler(mediaBridge)
        mediaBridge.compatSession = mediaEvents
        mediaSessionBridge = mediaBridge

        // Kept in a field, unlike the other NativeMethodHandler channels, because onNewIntent
        // invokes on it.
        launcherShortcutChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/launcher_shortcut",
        ).also { channel ->
            channel.setMethodCallHandler(NativeMethodHandler(this, 5))
        }

        // Each channel here gets a NativeMethodHandler on this activity with its own kind:
        // recovery 6, task_protection 7, voice_permissions 0, photo_picker 1, backup_document 2,
        // diagnostic_document 3, legal_links 4.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/recovery",
        ).setMethodCallHandler(NativeMethodHandler(this, 6))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/task_protection",
        ).setMethodCallHandler(NativeMethodHandler(this, 7))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/voice_permissions",
        ).setMethodCallHandler(NativeMethodHandler(this, 0))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/photo_picker",
        ).setMethodCallHandler(NativeMethodHandler(this, 1))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/backup_document",
        ).setMethodCallHandler(NativeMethodHandler(this, 2))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/diagnostic_document",
        ).setMethodCallHandler(NativeMethodHandler(this, 3))

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/legal_links",
        ).setMethodCallHandler(NativeMethodHandler(this, 4))

        // Device key and app identity (ChannelHandler kind 4).
        val deviceKeys = app.bridge2.DeviceKeyManager(applicationContext)
        // The device-key manager gets its channel as listener, and the same manager serves that
        // channel's calls.
        deviceKeys.listener = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.quatetra.azruiyoi/device_key",
        ).also { it.setMethodCallHandler(app.channels.ChannelHandler(4, deviceKeys)) }
    }

    override fun onResume() {
        super.onResume()
        // overlayEnabled is true while the activity is resumed; onStop sets it back to false
        // unless the stop is part of a configuration change.
        VoiceCallService.overlayEnabled = true
        CameraBridge.setPaused(true)
        MusicOverlay.activityInForeground = true
        // refresh runs after the foreground flag is set, so it sees the new state; onPause does
        // the same with false.
        MusicOverlay.refresh()
        VoiceCallService.instance?.updateOverlay()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the latest level is kept.
        trimMemoryLevel = level
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChangeCount += 1
        // The camera pause flag is taken from the current overlayEnabled value, so it follows
        // whatever onResume or onStop last set.
        CameraBridge.setPaused(VoiceCallService.overlayEnabled)
        saveActivityEvent("configuration_changed", changing = true)
    }

    /**
     * Order matters here. The previous diagnostic snapshot is read before it is overwritten, and
     * hasSavedState and launchAction are set before super.onCreate, which runs
     * configureFlutterEngine. Intent handling comes after super.onCreate, so addContentView places
     * the cover above the Flutter content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        hasSavedState = savedInstanceState != null
        // Keep the previous run's last recorded lifecycle event before it is overwritten.
        val diagnosticPrefs = getSharedPreferences("azruiyoi_activity_diagnostics", MODE_PRIVATE)
        diagnosticState = if (!diagnosticPrefs.contains("event")) {
            emptyMap()
        } else {
            mapOf(
                "event" to (diagnosticPrefs.getString("event", null) ?: "unavailable"),
                "changing" to diagnosticPrefs.getBoolean("changing", false),
                "timestamp_ms" to diagnosticPrefs.getLong("timestamp_ms", 0L),
            )
        }
        saveActivityEvent("created", changing = false)
        val rawLaunchAction = intent?.action
        // An OPEN_DIAGNOSTICS action is kept; MAIN or null yields null.
        launchAction = rawLaunchAction.takeIf { it == "com.quatetra.azruiyoi.action.OPEN_DIAGNOSTICS" }
        super.onCreate(savedInstanceState)
        handleIncomingIntent(this.intent)
        OpenCountdownIntents.handleOpenCountdownIntent(this.intent)
        if (this.intent?.action == "com.quatetra.azruiyoi.call.RESTORE") {
            FlutterEngineHolder.channel?.invokeMethod("restore", null)
        }
        MusicOverlay.onIntent(this.intent)
    }

    /**
     * setIntent makes getIntent return this intent later. launchAction is recomputed for every new
     * intent, so a non-matching one clears it and nothing is sent to Dart.
     */
    override fun onNewIntent(intent: Intent) {
        handleIncomingIntent(intent)
        super.onNewIntent(intent)
        setIntent(intent)
        OpenCountdownIntents.handleOpenCountdownIntent(intent)
        if (intent.action == "com.quatetra.azruiyoi.call.RESTORE") {
            FlutterEngineHolder.channel?.invokeMethod("restore", null)
        }
        MusicOverlay.onIntent(intent)
        launchAction = intent.action?.takeIf { it == "com.quatetra.azruiyoi.action.OPEN_DIAGNOSTICS" }
        launchAction?.let { launcherShortcutChannel?.invokeMethod("launchAction", it) }
    }

    /**
     * Only a "payload" extra starting with "asone_incoming_voice_call:" has an effect: it adds the
     * black cover once and lets the window show over the lock screen and wake the screen. Other
     * intents are ignored.
     */
    fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) return

        val payload = intent.getStringExtra("payload")
        if (payload != null && payload.startsWith("asone_incoming_voice_call:")) {
            if (overlayLayout == null) {
                val layout = FrameLayout(this).apply {
                    setBackgroundColor(android.graphics.Color.BLACK)
                    isClickable = true
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                addContentView(layout, layout.layoutParams)
                overlayLayout = layout
            }
            applyLockScreenFlags(true)
        }
    }

    /**
     * From API 27 the activity methods are used; older versions add or clear the matching window
     * flags. Passing false reverses either path.
     */
    fun applyLockScreenFlags(show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(show)
            setTurnScreenOn(show)
        } else {
            if (show) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }
        }
    }

    override fun onDestroy() {
        // Each weak reference is cleared only if it still points at this instance, so a newer
        // activity that already registered itself keeps its reference.
        if (FlutterEngineHolder.engineRef.get() === this) FlutterEngineHolder.engineRef.clear()
        if (CameraBridge.activityRef.get() === this) CameraBridge.activityRef.clear()
        if (MusicOverlay.activityRef.get() === this) MusicOverlay.activityRef.clear()
        val photoRequest = photoPickerHandler
        // A pending photo pick is answered with an empty list instead of being left unanswered.
        photoRequest.holder?.success(emptyList<Any>())
        photoRequest.holder = null
        val captureRequest = captureHandler
        // The capture result is detached and the in-progress flag dropped before the temp file is
        // deleted and null is sent.
        val pendingCapture = captureRequest.pendingResult
        captureRequest.pendingResult = null
        CameraLauncher.cameraInProgress = false
        captureRequest.photoFile?.delete()
        captureRequest.photoFile = null
        pendingCapture?.success(null)
        // isChangingConfigurations marks whether this destroy is part of a recreation.
        saveActivityEvent("destroyed", changing = isChangingConfigurations)
        super.onDestroy()
    }

    override fun onPause() {
        MusicOverlay.activityInForeground = false
        MusicOverlay.refresh()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Skipped during configuration changes, so a rotation does not switch the overlay or the
        // camera pause off and back on.
        if (!isChangingConfigurations) {
            VoiceCallService.overlayEnabled = false
            CameraBridge.setPaused(false)
            VoiceCallService.instance?.updateOverlay()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photoRequest = photoPickerHandler
        when (requestCode) {
            // Photo picker. A missing holder means nothing is waiting; a non-OK result answers
            // with an empty list.
            57291 -> {
                val listener = photoRequest.holder ?: return
                if (resultCode != Activity.RESULT_OK) {
                    photoRequest.holder = null
                    listener.success(emptyList<Uri>())
                    return
                }
                // Single and multiple selections arrive in data and clipData respectively, and
                // both are merged; distinct removes a URI reported in both.
                val uris = buildList<Uri> {
                    data?.data?.let { add(it) }
                    val clipData = data?.clipData
                    if (clipData != null) {
                        repeat(clipData.itemCount) { index -> add(clipData.getItemAt(index).uri) }
                    }
                }
                val selected = uris.distinct()
                // retryCount caps the selection: with a cap of 9, ten selected images give
                // PHOTO_LIMIT and nothing is imported.
                if (selected.size > photoRequest.retryCount) {
                    photoRequest.holder = null
                    listener.error(
                        "PHOTO_LIMIT",
                        "最多添加${photoRequest.retryCount}张图片。",
                        null,
                    )
                    return
                }
                // Import runs on a plain thread, which then owns answering the listener.
                Thread(ImageImportTask(selected, photoRequest, listener)).start()
            }
            4105 -> {
                val result = pendingCaptureResult
                val file = pendingCaptureFile
                pendingCaptureResult = null
                pendingCaptureFile = null
                // The URI is used only on RESULT_OK; if either the URI or the target file is
                // missing, the caller gets null.
                val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
                if (result == null) return
                if (uri == null || file == null) {
                    result.success(null)
                    return
                }
                Thread(PluginTask(this, uri, file, result, 7)).start()
            }
            // Copies the picked image into the cache. A MIME type with no known extension, or none
            // at all, falls back to "img", while image/jpeg gives "jpg". The timestamp keeps names
            // from colliding across picks.
            4103 -> {
                val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
                val result = pendingPickResult
                val returnPath = pendingPickReturnsPath
                pendingPickResult = null
                pendingPickReturnsPath = false
                if (result == null) return
                if (uri == null) {
                    result.success(null)
                    return
                }
                try {
                    val mimeType = contentResolver.getType(uri)
                    val extension = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(mimeType) ?: "img"
                    val output = File(cacheDir, "avatar_source_${System.currentTimeMillis()}.$extension")
                    contentResolver.openInputStream(uri)
                        ?.use { input ->
                            output.outputStream().use { target ->
                                input.copyTo(target)
                            }
                        }
                        ?: throw IllegalArgumentException("无法读取所选照片")
                    // Callers that did not ask for details get the path string; otherwise a map
                    // with the display name, falling back to the cached file name when the query
                    // fails or returns no row.
                    if (!returnPath) {
                        result.success(output.absolutePath)
                        return
                    }
                    val displayName = runCatching {
                        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) cursor.getString(0) else null
                            }
                    }.getOrNull()
                    result.success(
                        mapOf(
                            "path" to output.absolutePath,
                            "name" to (displayName ?: output.name),
                            "mimeType" to mimeType,
                        )
                    )
                } catch (e: Exception) {
                    // Any failure in the type lookup, copy or answer reaches this single error.
                    result.error("PHOTO_READ_FAILED", "无法读取所选照片", null)
                }
            }
            // Camera capture into captureHandler's file. It succeeds only on RESULT_OK with an
            // existing, non-empty file; otherwise the file is deleted and null is returned. The
            // state is cleared first in either case.
            4104 -> {
                val captureRequest = captureHandler
                val result = captureRequest.pendingResult
                val photoFile = captureRequest.photoFile
                captureRequest.pendingResult = null
                CameraLauncher.cameraInProgress = false
                captureRequest.photoFile = null
                if (resultCode == Activity.RESULT_OK && photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                    result?.success(photoFile.absolutePath)
                } else {
                    if (photoFile != null) photoFile.delete()
                    result?.success(null)
                }
            }
        }
    }

    /**
     * apply() writes asynchronously. Each call replaces all three keys, so only the latest event
     * survives.
     */
    fun saveActivityEvent(event: String, changing: Boolean) {
        getSharedPreferences("azruiyoi_activity_diagnostics", MODE_PRIVATE)
            .edit()
            .putString("event", event)
            .putBoolean("changing", changing)
            .putLong("timestamp_ms", System.currentTimeMillis())
            .apply()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // The request codes are checked independently; for each one, firstOrNull treats an empty
        // grant array, which is what a cancelled request delivers, as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val exportRequest = imageExportHandler
        // The stored pair holds the save payload first and the result second; the listener is
        // cleared before the save thread starts or the error is sent.
        if (requestCode == 8074) {
            val pending = exportRequest.listener
            if (pending != null) {
                val result = pending.second
                exportRequest.listener = null
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    val savePayload = pending.first
                    Thread(TaskRunnable(savePayload, exportRequest, result, 9))
                        .start()
                } else {
                    result.error("SAVE_PERMISSION", "未允许保存图片", null)
                }
            }
        }

        // The pending camera request is cleared before capture starts or the error is sent.
        if (requestCode == 7314) {
            val pending = CameraBridge.pendingRequest
            if (pending != null) {
                CameraBridge.pendingRequest = null
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) CameraBridge.startCapture(pending)
                else pending.result.error("CAMERA_PERMISSION_DENIED", null, null)
            }
        }

        val captureRequest = captureHandler
        // Acts only while a capture is pending. On grant the pending result stays in place for the
        // later activity result; on denial it is cleared and answered with null.
        if (requestCode == 7315 && captureRequest.pendingResult != null) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                captureRequest.launch()
            } else {
                val result = captureRequest.pendingResult
                captureRequest.pendingResult = null
                CameraLauncher.cameraInProgress = false
                result?.success(null)
            }
        }
        if (requestCode == 4102) {
            // Sends false when the grant array is empty, and the stored result is cleared after it
            // is answered.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            pendingPermissionResult?.success(granted)
            pendingPermissionResult = null
        }
    }
}
