/*
 * Serves a Flutter method channel that registers, checks and cancels WorkManager jobs, and also
 * answers app-usage queries, loads emoji metadata off the calling thread, picks a MediaCodec
 * adapter, wires a provider graph and lists component registrars from service metadata. Every part
 * reads the one nullable context field, so the constructor used decides what later calls can do;
 * the no-argument form leaves it null. Usage queries first check the usage-stats app-op, then pull
 * raw events, sort them and fold them into per-package foreground time. Each method call is first
 * turned into a request object and then carried out. A callback handle stored by an initialize
 * call must exist before any task can be registered.
 */
package usage

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.BaseBundle
import android.os.Build
import android.os.Process
import android.support.v4.media.session.t_2
import android.util.Log
import androidx.fragment.app.D0_2
import app.automation.NodeTreeSnapshotter
import app.bluetooth.PluginHandler
import app.bluetooth.WindowAudioHelper
import components.CreationContextProvider as PluginBridge
import app.bridge3.CodecSupplier
import app.bridge3.FormatFlags
import app.channel.TaskRunnable as ExecutorTask
import androidx.emoji2.text.EmojiCompat
import app.input.UniqueWorkChain
import androidx.work.impl.WorkManagerImpl
import app.keyset.LocationHelper
import app.monitor.AppUsageEvent
import app.monitor.ServiceException
import app.automation.SortComparator
import app.screen.dispatch.DispatchConfig
import app.screen.dispatch.MultiRoleWrapper
import cancel.CancelAllTask
import cancel.CancelByTagTask
import codec.MediaCodecAdapter
import codec.MediaCodecAdapterFactory
import codecsync.SyncAdapterFactory
import com.google.mlkit.common.internal.MlKitComponentDiscoveryService
import common.ComponentEntry
import app.input.TimeOverlapTracker
import common.WorkCallArguments
import components.ComponentBuilder
import components.ScanProvider
import dev.fluttercommunity.workmanager.BackgroundWorker
import factories.ProviderFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mapping.Mapper
import mediaformat.MimeTypeUtils
import mediaformat.TrackFormat
import app.media.MediaLog
import mediautil.MediaUtil
import app.concurrent.NamedThreadFactory
import di.scoped.ConstantProvider
import di.scoped.DoubleCheckProvider
import status.StatusQuery
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import worker.WorkData
import workcall.AddressValidators
import workcall.CallbackHandleRequest
import workcall.CancelAllRequest
import workcall.CancelByTagRequest
import workcall.CancelRequest
import workcall.CancelUniqueWorkRequest
import workcall.InvalidRequest
import workcall.InvalidRequestBase
import workcall.NotImplementedRequest
import workcall.OneOffTaskRequest
import workcall.PeriodicTaskRequest
import workcall.PruneUniqueWorkRequest
import workcall.TaskKind
import java.io.IOException
import java.util.Locale
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes

/**
 * One instance serves as emoji metadata loader, codec adapter factory and method-call handler, and
 * all three roles share the same context field.
 */
class UsageStatsPlugin : EmojiCompat.MetadataRepoLoader, MediaCodecAdapterFactory, MethodChannel.MethodCallHandler {

    /**
     * Null only after the no-argument constructor. createComponents turns a null into
     * IllegalStateException, and the `!!` reads in the usage, permission and call-handling paths
     * throw NullPointerException instead.
     */
    @JvmField
    var context: Context? = null

    /**
     * The flag byte is ignored; the context is stored exactly as passed.
     */
    constructor(context: Context?, flag: Byte) {
        this.context = context
    }

    // Callers that only query usage pass a context and keep it as given, like the flag form.
    constructor(context: Context) : this(context, 0.toByte())

    // Variant 6 keeps the given context, every other variant holds the application context.
    constructor(context: Context, variant: Int) {
        // Example: variant 6 with an Activity keeps that Activity, while variant 0 with the same
        // Activity stores its application context.
        when (variant) {
            6 -> this.context = context
            else -> this.context = context.applicationContext
        }
    }

    /**
     * Leaves context null, so only load and the context-free parts of createMediaCodecAdapter can
     * run without setting the field first.
     */
    constructor()

    override fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        // The thread factory gives the loader thread a recognizable name, and the 1 passed with it
        // belongs to NamedThreadFactory.
        val threadFactory = NamedThreadFactory("EmojiCompatInitializer", 1)
        // Core size 0 and maximum 1 give at most one worker. Extra tasks wait in the unbounded
        // deque rather than being rejected.
        val executor =
            ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque(), threadFactory).apply {
                // With core threads allowed to time out, the worker ends after 15 seconds idle, so
                // the pool holds no thread once loading is done.
                allowCoreThreadTimeOut(true)
            }

        // The executor goes into the task together with the callback, so the task can reach the
        // pool it runs on.
        executor.execute(
            ExecutorTask(this, callback, executor, 0)
        )
    }

    @Throws(IOException::class)
    override fun createMediaCodecAdapter(
        configuration: LocationHelper
    ): MediaCodecAdapter {
        // Choosing the adapter depends on SDK level and a device feature. From API 31 upward the
        // asynchronous path is always taken.
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt < 31) {
            val k = context
            // Below API 31 the synchronous factory is used unless all three hold: context is set,
            // API is 28 or higher, and the device reports the feature. Example: API 29 without the
            // feature falls back; API 30 with it continues to the asynchronous path.
            if (k == null || sdkInt < 28 ||
                !k.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")
            ) return SyncAdapterFactory(10).createMediaCodecAdapter(configuration)
        }

        // The format must be a TrackFormat here, since the cast is unchecked and the mime type
        // alone selects the track type.
        val trackType = MimeTypeUtils.trackTypeOf(
            (configuration.format as TrackFormat).mimeType
        )
        MediaLog.info("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type " + MediaUtil.trackTypeName(trackType))

        // Both suppliers share the same track type and differ only in their second argument, and
        // the factory needs both set before it builds the adapter.
        val primarySupplier = CodecSupplier(trackType, 4)
        val secondarySupplier = CodecSupplier(trackType, 5)
        val asyncFactory = NodeTreeSnapshotter()
        asyncFactory.primarySupplier = primarySupplier
        asyncFactory.secondarySupplier = secondarySupplier
        asyncFactory.asyncPlaybackBufferEnabled = true
        asyncFactory.asyncPlaybackBufferEnabled = true
        return asyncFactory.createMediaCodecAdapter(configuration)
    }

    fun createComponents(): ComponentBuilder {
        // A null context fails fast here, before any provider is built, with a message naming the
        // Context class.
        val applicationContext =
            context ?: throw IllegalStateException("${Context::class.java.canonicalName} must be set")

        val componentFactory = ComponentBuilder()
        // The scan provider is wrapped once and stored on the builder, and later providers read it
        // back through sharedProvider.
        val multiRoleWrapper = DoubleCheckProvider.of(ScanProvider.DEFAULT)
        componentFactory.sharedProvider = multiRoleWrapper

        // The context is wrapped as a constant provider that every context-dependent provider
        // below shares.
        val configLoader = ConstantProvider(applicationContext)
        componentFactory.contextProvider = configLoader

        // This provider feeds only the wrapper built next and depends only on the context
        // provider.
        val trustManagerProvider = PluginBridge(29, configLoader)

        val wrapper = MultiRoleWrapper(configLoader, trustManagerProvider, 13, false)
        val multiRoleWrapper2 = DoubleCheckProvider.of(wrapper)
        componentFactory.wrapperProvider = multiRoleWrapper2

        // The nested factories both depend on the context provider, and the one wrapped instance
        // is passed several times into the root graph so all consumers share it.
        val contentScale = DoubleCheckProvider.of(
            ProviderFactory(12, ProviderFactory(13, configLoader))
        )
        componentFactory.factoryProvider = contentScale

        val mapper = Mapper(7)
        // The context, shared and wrapper providers are read back from the builder after being set
        // above. Reordering these steps would pass unset values into the graph.
        val contextSource = componentFactory.contextProvider
        val trustFactory = t_2(15, contextSource, contentScale, mapper, false)

        val trustManagerProvider2 = componentFactory.sharedProvider
        val trustManagerProvider3 = componentFactory.wrapperProvider

        val trustManagerProvider4 = trustFactory
        val trustManagerProvider5 = trustManagerProvider2

        // The root provider combines three sub-graphs built from the same shared providers, and it
        // is set last so every dependency already exists.
        return componentFactory.apply {
            rootProvider = DoubleCheckProvider.of(
                t_2(
                    11,
                    PluginHandler(trustManagerProvider5, trustManagerProvider3, trustManagerProvider4, contentScale, contentScale),
                    LocationHelper(contextSource, trustManagerProvider3, contentScale, trustManagerProvider4, trustManagerProvider5, contentScale),
                    components.WorkInitializerProvider(trustManagerProvider5, contentScale, trustManagerProvider4, contentScale),
                    false
                )
            )
        }
    }

    /**
     * Produces one entry per registrar name found in the metadata of
     * MlKitComponentDiscoveryService. Any lookup problem gives an empty list, not an error.
     */
    fun discoverComponentRegistrars(): ArrayList<ComponentEntry> {
        val arrayList = ArrayList<ComponentEntry>()
        var componentDiscoveryService: BaseBundle? = null
        try {
            val ctx = context
            // Only NameNotFoundException is caught below, so a null context throws here instead of
            // yielding an empty list.
            val pm = ctx!!.packageManager
            if (pm == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.")
            } else {
                val serviceInfo: ServiceInfo? = pm.getServiceInfo(
                    ComponentName(ctx, MlKitComponentDiscoveryService::class.java),
                    PackageManager.GET_META_DATA
                )
                if (serviceInfo == null) {
                    Log.w(
                        "ComponentDiscovery",
                        "${MlKitComponentDiscoveryService::class.java} has no service info."
                    )
                } else {
                    // Metadata may itself be null when the service declares none, and that case
                    // takes the empty-list branch below.
                    componentDiscoveryService = serviceInfo.metaData
                }
            }
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            Log.w("ComponentDiscovery", "Application info not found.")
        }

        // A key counts only when it has the prefix and its value is exactly the registrar marker
        // string. Example: key "com.google.firebase.components:a.b.MyRegistrar" with that value
        // yields "a.b.MyRegistrar".
        val list: List<String> = if (componentDiscoveryService == null) {
            Log.w(
                "ComponentDiscovery",
                "Could not retrieve metadata, returning empty list of registrars."
            )
            emptyList()
        } else {
            ArrayList<String>().also { list ->
                for (key in componentDiscoveryService.keySet()) {
                    if ("com.google.firebase.components.ComponentRegistrar" == componentDiscoveryService.get(key) &&
                        key.startsWith("com.google.firebase.components:")
                    ) {
                        list.add(
                            key.substring("com.google.firebase.components:".length)
                        )
                    }
                }
            }
        }

        // Names keep the order of the bundle's key set, and each is wrapped with the same first
        // argument.
        for (s in list) {
            arrayList.add(ComponentEntry(4, s))
        }

        return arrayList
    }

    companion object {
        @JvmStatic
        fun imageFormatFlags(format: TrackFormat): Int {
            // A missing mime type and a non-image mime type both give all-zero flags.
            val mimeType = format.mimeType ?: return FormatFlags.flags(0, 0, 0, 0)
            if (!MimeTypeUtils.isImage(mimeType)) return FormatFlags.flags(0, 0, 0, 0)

            // AVIF gets the same flags as the other listed formats only from API 34
            // (UPSIDE_DOWN_CAKE) on, and lower levels get the flags used for unlisted image types.
            return when (format.mimeType) {
                "image/avif" ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) FormatFlags.flags(4, 0, 0, 0) else FormatFlags.flags(1, 0, 0, 0)

                "image/heic", "image/heif", "image/jpeg", "image/webp", "image/bmp", "image/png" ->
                    FormatFlags.flags(4, 0, 0, 0)

                else -> FormatFlags.flags(1, 0, 0, 0)
            }
        }

        /** ServiceHolder's name for an outcome that could not be carried out. */
        @JvmStatic
        fun failure(confirmation: String): Map<String, Any?> = buildVerificationMap(confirmation)

        @JvmStatic
        fun buildVerificationMap(confirmation: String): Map<String, Any?> = buildMap {
            put("status", "unsupported")
            put("verified", false)
            put("observedAt", System.currentTimeMillis())
            put("confirmation", confirmation)
        }
    }

    @Throws(ServiceException::class)
    fun queryUsageStats(maxApps: Int, requestedStartMs: Long, requestedEndMs: Long): LinkedHashMap<String, Any?> {
        if (!hasUsageStatsPermission()) {
            throw ServiceException("SYSTEM_PERMISSION_REQUIRED", "\u672a\u6388\u4e88\u4f7f\u7528\u60c5\u51b5\u8bbf\u95ee\u6743\u9650")
        }
        // The start must be non-negative and strictly before the end, so an empty or reversed
        // window is rejected.
        if (requestedStartMs < 0L || requestedEndMs <= requestedStartMs) {
            throw ServiceException("TOOL_EXECUTION_FAILED", "\u4f7f\u7528\u8bb0\u5f55\u67e5\u8be2\u533a\u95f4\u65e0\u6548")
        }
        val usageStatsManager = context!!.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: throw ServiceException("CAPABILITY_UNAVAILABLE", "UsageStatsManager \u4e0d\u53ef\u7528")

        val durationMs = requestedEndMs - requestedStartMs
        // The window may be at most 7 days (604,800,000 ms). Exactly 7 days passes; one
        // millisecond more fails.
        if (durationMs > 7 * 24 * 60 * 60 * 1000L) {
            throw ServiceException("TOOL_EXECUTION_FAILED", "\u4f7f\u7528\u8bb0\u5f55\u67e5\u8be2\u533a\u95f4\u8fc7\u957f")
        }

        // Events are read from up to 7 days before the start so that an app already in front at
        // the start still has its opening event. Example: start 1,000,000 gives a query start of
        // max(0, 1,000,000 − 604,800,000) = 0.
        val queryStartMs = maxOf(0L, requestedStartMs - 7 * 24 * 60 * 60 * 1000L)
        // A SecurityException maps to the permission code, any other exception maps to a generic
        // failure, and a null result is also a failure.
        val usageEvents = try {
            usageStatsManager.queryEvents(queryStartMs, requestedEndMs)
        } catch (e: SecurityException) {
            throw ServiceException("SYSTEM_PERMISSION_REQUIRED", "\u672a\u6388\u4e88\u4f7f\u7528\u60c5\u51b5\u8bbf\u95ee\u6743\u9650")
        } catch (e: Exception) {
            throw ServiceException("TOOL_EXECUTION_FAILED", "\u67e5\u8be2\u4f7f\u7528\u8bb0\u5f55\u5931\u8d25")
        } ?: throw ServiceException("TOOL_EXECUTION_FAILED", "\u7cfb\u7edf\u672a\u8fd4\u56de\u4f7f\u7528\u8bb0\u5f55")

        val events = ArrayList<AppUsageEvent>()
        // One Event object is reused for every read, so each event's fields are copied into a new
        // AppUsageEvent before the next read overwrites them.
        val nextEvent = UsageEvents.Event()
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(nextEvent)
            // Events without a package are dropped, except types 26 and 27, which are kept with an
            // empty package name because the session logic below needs them.
            val packageName = nextEvent.packageName ?: when (nextEvent.eventType) {
                26, 27 -> ""
                else -> continue
            }
            events += AppUsageEvent(packageName, nextEvent.eventType, nextEvent.timeStamp)
        }

        val aggregatedUsageTimes = HashMap<String, Long>()
        val foregroundAppStartTimes = HashMap<String, Long>()
        val orphanEvents = mutableListOf<AppUsageEvent>()
        // While this flag is false, type-1 events open no new foreground interval. Type 26 sets it
        // false and type 27 sets it true again.
        var systemSessionOpenBeforeRequestedStart = true

        for (currentEvent in events.sortedWith(SortComparator(4))) {
            val eventTimestamp = currentEvent.timestamp
            val packageName = currentEvent.packageName
            val eventType = currentEvent.eventType
            // Events at or after the end are skipped, but they still count for the coverage check
            // further down, which scans the unfiltered list.
            if (eventTimestamp >= requestedEndMs) continue

            val validTypes = eventType == 1 || eventType == 2 ||
                eventType == 23 || eventType == 26 || eventType == 27
            if (!validTypes) continue

            when (eventType) {
                // Every package still open is credited up to this event's time, and then new
                // openings stop until a type-27 event. The keys are copied first so the tracker
                // can change the map during the loop.
                26 -> {
                    val packagesBeforeRequestedStart =
                        foregroundAppStartTimes.keys.toList()
                    packagesBeforeRequestedStart.forEach { pkg ->
                        TimeOverlapTracker.accumulateForegroundInterval(
                            foregroundAppStartTimes,
                            requestedStartMs,
                            requestedEndMs,
                            aggregatedUsageTimes,
                            pkg,
                            currentEvent.timestamp
                        )
                    }
                    systemSessionOpenBeforeRequestedStart = false
                }
                27 -> {
                    // Open intervals are dropped without credit, since no closing time is known
                    // for them.
                    foregroundAppStartTimes.clear()
                    systemSessionOpenBeforeRequestedStart = true
                }
                1 -> {
                    if (systemSessionOpenBeforeRequestedStart && packageName.isNotEmpty()) {
                        // putIfAbsent keeps the earliest opening. Example: type 1 at 100 and again
                        // at 200 with no close in between gives a start of 100.
                        foregroundAppStartTimes.putIfAbsent(packageName, eventTimestamp)
                    }
                }
                23, 2 -> {
                    val foregroundStartTime = foregroundAppStartTimes[packageName]
                    // An interval closes only when a start exists and this event is not earlier
                    // than it. Example: start 500 with a close at 400 is out of order and becomes
                    // an orphan.
                    val completesRequestedOverlap =
                        foregroundStartTime != null && eventTimestamp >= foregroundStartTime
                    if (completesRequestedOverlap) {
                        TimeOverlapTracker.accumulateForegroundInterval(
                            foregroundAppStartTimes,
                            requestedStartMs,
                            requestedEndMs,
                            aggregatedUsageTimes,
                            packageName,
                            currentEvent.timestamp
                        )
                    } else if (foregroundStartTime != null || eventType == 2) {
                        orphanEvents += currentEvent
                    }
                }
            }
        }

        // 若区间结束时仍在前台，补算持续时间贡献
        for ((packageName, foregroundStartTimeMs) in foregroundAppStartTimes) {
            if (foregroundStartTimeMs >= requestedEndMs) continue
            // Time before the requested start is not counted. Example: start 500, requested start
            // 1,000 and end 5,000 add 4,000 ms.
            val clampedStartTimeMs = maxOf(foregroundStartTimeMs, requestedStartMs)
            aggregatedUsageTimes[packageName] =
                (aggregatedUsageTimes[packageName] ?: 0L) + (requestedEndMs - clampedStartTimeMs)
        }

        if (orphanEvents.isNotEmpty()) {
            Log.w("UsageStatsCapability", "Ignored ${orphanEvents.size} orphan or out-of-order usage events")
        }

        // maxApps 0 means 10 apps, a negative value means every app, and a positive value caps the
        // list. totalUsageMs always sums every app, including those cut off by the limit.
        val limit = if (maxApps == 0) 10 else maxApps

        // Coverage reaches back to the requested start only if some event is at or before it.
        val coverageStartsBeforeRequestedStart = events.any { it.timestamp <= requestedStartMs }

        // The order of the listed apps, and so which ones survive the limit, comes from
        // SortComparator(5).
        val sortedEntries = aggregatedUsageTimes.entries
            .sortedWith(SortComparator(5))
        val sortedStats = if (limit >= 0) sortedEntries.take(limit) else sortedEntries

        val summary = mapOf(
            "apps" to sortedStats.map { (packageName, usageTime) ->
                mapOf(
                    "packageName" to packageName,
                    "usageTimeMs" to usageTime
                )
            },
            "totalUsageMs" to aggregatedUsageTimes.values.sum()
        )
        // Coverage is complete only when some fetched event lies at or before the requested start
        // and no orphan events were seen. The covered bounds echo the request.
        val coverage = mapOf(
            "coverageComplete" to (coverageStartsBeforeRequestedStart && orphanEvents.isEmpty()),
            "coveredStartMs" to requestedStartMs,
            "coveredEndMs" to requestedEndMs
        )
        // The summary keys come first, followed by the coverage keys, in one insertion-ordered
        // map.
        return LinkedHashMap<String, Any?>(summary).apply { putAll(coverage) }
    }

    /**
     * Finds the package whose latest type-1 event in the past 24 hours (86,400,000 ms) is still
     * open, and returns it with that time and the query time.
     */
    fun queryLastUsedApp(): Map<String, Any?> {
        if (!hasUsageStatsPermission()) {
            throw ServiceException("SYSTEM_PERMISSION_REQUIRED", "\u672a\u6388\u4e88\u4f7f\u7528\u60c5\u51b5\u8bbf\u95ee\u6743\u9650")
        }
        val usageStatsManager = context!!.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
            ?: throw ServiceException("CAPABILITY_UNAVAILABLE", "UsageStatsManager \u4e0d\u53ef\u7528")

        val currentTime = System.currentTimeMillis()
        // Any exception from the query becomes a generic failure, and a null result simply yields
        // no events.
        val usageEvents = try {
            usageStatsManager.queryEvents(currentTime - 24 * 60 * 60 * 1000L, currentTime)
        } catch (e: Exception) {
            throw ServiceException("TOOL_EXECUTION_FAILED", "查询使用记录失败")
        }

        val events = ArrayList<AppUsageEvent>()
        val nextEvent = UsageEvents.Event()
        while (usageEvents != null && usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(nextEvent)
            // Unlike queryUsageStats, events with no package are kept under an empty name. Blank
            // names are then ignored for type 1, while type 2 and 23 removals on them do nothing.
            events += AppUsageEvent(nextEvent.packageName ?: "", nextEvent.eventType, nextEvent.timeStamp)
        }

        val lastForegroundByPackage = mutableMapOf<String, Long>()
        // A type-1 event overwrites the package's previous time, so the value kept is whichever
        // comes last in SortComparator(4) order.
        for (currentEvent in events.sortedWith(SortComparator(4))) {
            val packageName = currentEvent.packageName
            when (currentEvent.eventType) {
                // Activity 恢复
                1 -> if (!packageName.isBlank()) {
                    lastForegroundByPackage[packageName] = currentEvent.timestamp
                }
                2, 23 -> lastForegroundByPackage.remove(packageName)
                // Each of these four types wipes every open package, so only activity after the
                // last such event can be reported.
                16, 17, 26, 27 -> lastForegroundByPackage.clear()
            }
        }
        // With nothing left open, the result is an empty package name and time 0.
        val lastForegroundEntry = lastForegroundByPackage.entries
            .maxByOrNull { it.value }

        return mapOf(
            "packageName" to (lastForegroundEntry?.key ?: ""),
            "lastTimeUsed" to (lastForegroundEntry?.value ?: 0L),
            "observedAt" to currentTime
        )
    }

    /** AppRestrictionSync's name for [queryLastUsedApp]. */
    fun queryForegroundApp(): Map<String, Any?> = queryLastUsedApp()

    /**
     * Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all return
     * false.
     */
    fun hasUsageStatsPermission(): Boolean {
        val localContext = context!!
        val appOps = localContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From Android Q the check goes through WindowAudioHelper, and older levels call
        // checkOpNoThrow with the string op name. Both check this process's uid and package.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowAudioHelper.checkUsageStatsOp(appOps, Process.myUid(), localContext.packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), localContext.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val ctx = context
        val method = call.method
        // Only validators with a method name can match; anything else is UNKNOWN.
        val validator = AddressValidators.values()
            .filter { !it.kind.isNullOrEmpty() }
            .firstOrNull { it.kind == method }
        // Parsing into a request comes first and carrying it out second. An unknown method name
        // becomes NotImplementedRequest, while an initialize call with a missing handle or debug
        // flag becomes InvalidRequest.
        val request = when (validator ?: AddressValidators.UNKNOWN) {
            AddressValidators.InitializeMethod -> {
                val callbackHandle = call.argument<Number>("callbackHandle")?.toLong()
                val isInDebugMode = call.argument<Boolean>("isInDebugMode")
                if (callbackHandle == null || isInDebugMode == null) InvalidRequest() else CallbackHandleRequest(callbackHandle, isInDebugMode)
            }

            AddressValidators.RegisterOneOffTaskMethod -> {
                // The debug flag, unique name and task name are required. A missing one throws
                // NullPointerException from `!!`, and nothing in this method catches it.
                val isInDebugMode = call.argument<Boolean>("isInDebugMode")!!
                val uniqueName = call.argument<String>("uniqueName")!!
                val taskName = call.argument<String>("taskName")!!
                val tag = call.argument<String>("tag")
                // A missing or unparseable policy string, or any exception from parsing, falls
                // back to policy value 2.
                val existingWorkPolicy = try {
                    D0_2.D(call.argument<String>("existingWorkPolicy")!!.uppercase(Locale.ROOT))
                } catch (e: Exception) {
                    2
                }
                // Absent numbers default to a delay of 0 seconds here. For periodic tasks they
                // default to a 15-minute frequency (900 s) and a 5-minute flex interval (300 s).
                val initialDelaySeconds = call.argument<Int>("initialDelaySeconds")?.toLong() ?: 0L
                val constraintsConfig = WorkCallArguments.constraintsConfig(call)
                val outOfQuotaPolicy = WorkCallArguments.outOfQuotaPolicy(call)
                val backoffPolicyConfig = WorkCallArguments.backOffPolicyConfig(call, TaskKind.ONE_OFF)
                val inputData = call.argument<String>("inputData")
                OneOffTaskRequest(
                    isInDebugMode,
                    uniqueName,
                    taskName,
                    tag,
                    existingWorkPolicy,
                    initialDelaySeconds,
                    constraintsConfig,
                    backoffPolicyConfig,
                    outOfQuotaPolicy,
                    inputData
                )
            }

            AddressValidators.RegisterPeriodicTaskMethod -> {
                val isInDebugMode = call.argument<Boolean>("isInDebugMode")!!
                val uniqueName = call.argument<String>("uniqueName")!!
                val taskName = call.argument<String>("taskName")!!
                val frequencyInSeconds = call.argument<Int>("frequency")?.toLong() ?: 15.minutes.inWholeSeconds
                val tag = call.argument<String>("tag")
                val flexIntervalInSeconds = call.argument<Int>("flexInterval")?.toLong() ?: 5.minutes.inWholeSeconds
                val existingWorkPolicy = try {
                    D0_2.C(call.argument<String>("existingWorkPolicy")!!.uppercase(Locale.ROOT))
                } catch (e: Exception) {
                    2
                }
                val initialDelaySeconds = call.argument<Int>("initialDelaySeconds")?.toLong() ?: 0L
                val constraintsConfig = WorkCallArguments.constraintsConfig(call)
                val backoffPolicyConfig = WorkCallArguments.backOffPolicyConfig(call, TaskKind.PERIODIC)
                val outOfQuotaPolicy = WorkCallArguments.outOfQuotaPolicy(call)
                val inputData = call.argument<String>("inputData")
                PeriodicTaskRequest(
                    isInDebugMode,
                    uniqueName,
                    taskName,
                    tag,
                    existingWorkPolicy,
                    frequencyInSeconds,
                    flexIntervalInSeconds,
                    initialDelaySeconds,
                    constraintsConfig,
                    backoffPolicyConfig,
                    outOfQuotaPolicy,
                    inputData
                )
            }

            AddressValidators.PruneMethod -> {
                PruneUniqueWorkRequest(call.argument<String>("uniqueName")!!)
            }

            AddressValidators.CancelTaskByUniqueNameMethod -> {
                CancelUniqueWorkRequest(call.argument<String>("uniqueName")!!)
            }

            AddressValidators.CancelTaskByTagMethod -> {
                CancelByTagRequest(call.argument<String>("tag")!!)
            }

            AddressValidators.CancelAllTasksMethod -> CancelAllRequest
            AddressValidators.UNKNOWN -> NotImplementedRequest
        }

        when (request) {
            is CallbackHandleRequest -> {
                // The handle is saved with apply(), which writes to disk in the background.
                // Registration calls only check that the key exists.
                val callbackHandle = request.handle
                ctx!!.getSharedPreferences("flutter_workmanager_plugin", 0).edit().putLong(
                    "be.tramckrijte.workmanager.CALLBACK_DISPATCHER_HANDLE_KEY", callbackHandle
                ).apply()
                result.success(true)
            }

            is InvalidRequestBase -> {
                // Registration is refused with error code "1" until an initialize call has stored
                // the handle, so callers must initialize first.
                if (!ctx!!.getSharedPreferences("flutter_workmanager_plugin", 0).contains(
                        "be.tramckrijte.workmanager.CALLBACK_DISPATCHER_HANDLE_KEY"
                    )
                ) {
                    result.error(
                        "1",
                        "You have not properly initialized the Flutter WorkManager Package. You should ensure you have called the 'initialize' function first! Example: \n\n" +
                                "`Workmanager().initialize(\n  callbackDispatcher,\n )`\n\n" +
                                "The `callbackDispatcher` is a top level function. See example in repository.",
                        null
                    )
                    return
                }
                when (request) {
                    is OneOffTaskRequest -> {
                        // Each task carries its Dart task name, its debug flag and, only when
                        // given, its input data under fixed keys that the background worker reads.
                        val builder = OneTimeWorkRequest.Builder(BackgroundWorker::class.java)
                        val inputValues = HashMap<String, Any?>()
                        inputValues["be.tramckrijte.workmanager.DART_TASK"] = request.taskName
                        inputValues["be.tramckrijte.workmanager.IS_IN_DEBUG_MODE_KEY"] = request.isInDebugMode
                        if (request.inputData != null) {
                            inputValues["be.tramckrijte.workmanager.INPUT_DATA"] = request.inputData
                        }
                        val workData = WorkData(inputValues)
                        WorkData.serialize(workData)
                        builder.spec.input = workData
                        // The delay is set first because its return value is the builder that gets
                        // the constraints, backoff, tag and expedited settings.
                        val delayedBuilder = builder.setInitialDelaySeconds(request.initialDelaySeconds)
                        delayedBuilder.spec.constraints = request.constraintsConfig
                        val backoffPolicyConfig = request.backoffPolicyConfig
                        if (backoffPolicyConfig != null) {
                            delayedBuilder.setBackoff(backoffPolicyConfig.backoffDelayMillis, backoffPolicyConfig.backoffPolicy)
                        }
                        if (request.tag != null) {
                            delayedBuilder.tags.add(request.tag)
                        }
                        // A non-zero out-of-quota policy also marks the work as expedited. A zero
                        // value leaves both settings untouched.
                        if (request.outOfQuotaPolicy != 0) {
                            val spec = delayedBuilder.spec
                            spec.expedited = true
                            spec.outOfQuotaPolicy = request.outOfQuotaPolicy
                        }
                        val oneOffTaskRequest = delayedBuilder.build()
                        val scheduler = WorkManagerImpl.getInstance(ctx)
                        // One-off work is enqueued as a unique chain with the requested policy, so
                        // another registration under the same unique name is resolved by that
                        // policy.
                        UniqueWorkChain(
                            scheduler, request.uniqueName, request.existingWorkPolicy, listOf(oneOffTaskRequest), 0
                        ).enqueue()
                    }

                    is PeriodicTaskRequest -> {
                        val unit = TimeUnit.SECONDS
                        // Seconds are turned into milliseconds for both intervals. Example: the
                        // default 900 s frequency becomes 900,000 ms and the 300 s flex becomes
                        // 300,000 ms.
                        val builder = PeriodicWorkRequest.Builder(BackgroundWorker::class.java,
                            unit.toMillis(request.frequencyInSeconds), TimeUnit.MILLISECONDS,
                            unit.toMillis(request.flexIntervalInSeconds), TimeUnit.MILLISECONDS
                        )
                        val inputValues = HashMap<String, Any?>()
                        inputValues["be.tramckrijte.workmanager.DART_TASK"] = request.taskName
                        inputValues["be.tramckrijte.workmanager.IS_IN_DEBUG_MODE_KEY"] = request.isInDebugMode
                        if (request.inputData != null) {
                            inputValues["be.tramckrijte.workmanager.INPUT_DATA"] = request.inputData
                        }
                        val workData = WorkData(inputValues)
                        WorkData.serialize(workData)
                        builder.spec.input = workData
                        val delayedBuilder = builder.setInitialDelaySeconds(request.initialDelaySeconds)
                        delayedBuilder.spec.constraints = request.constraintsConfig
                        val backoffPolicyConfig = request.backoffPolicyConfig
                        if (backoffPolicyConfig != null) {
                            delayedBuilder.setBackoff(backoffPolicyConfig.backoffDelayMillis, backoffPolicyConfig.backoffPolicy)
                        }
                        if (request.tag != null) {
                            delayedBuilder.tags.add(request.tag)
                        }
                        if (request.outOfQuotaPolicy != 0) {
                            val spec = delayedBuilder.spec
                            spec.expedited = true
                            spec.outOfQuotaPolicy = request.outOfQuotaPolicy
                        }
                        val periodicWorkRequest = delayedBuilder.build()
                        WorkManagerImpl.getInstance(
                            ctx
                        ).enqueueUniquePeriodic(
                            request.uniqueName, request.existingWorkPolicy, periodicWorkRequest
                        )
                    }
                }

                // Success is reported as soon as the work is enqueued, not when it runs.
                result.success(true)
            }

            is PruneUniqueWorkRequest -> {
                val scheduler = WorkManagerImpl.getInstance(ctx!!)
                // The status query runs on WorkManager's background executor, while this thread
                // blocks on future.get() until the result is ready.
                val statusQuery = StatusQuery(scheduler, request.uniqueName)
                (scheduler.taskExecutor as DispatchConfig).backgroundExecutor.execute(statusQuery)
                statusQuery.future.get().run {
                    // True only when work exists under the name and every entry is in state 1 or
                    // 2. No work at all gives false.
                    result.success(
                        isNotEmpty() && all { it.state == 1 || it.state == 2 }
                    )
                }
            }

            is CancelRequest -> {
                when (request) {
                    is CancelUniqueWorkRequest -> {
                        WorkManagerImpl.getInstance(ctx!!).cancelUniqueWork(request.uniqueName)
                    }

                    is CancelByTagRequest -> {
                        val scheduler = WorkManagerImpl.getInstance(ctx!!)
                        val cancelTask = CancelByTagTask(scheduler, request.tag, 1)
                        scheduler.taskExecutor.runTask(cancelTask)
                    }

                    CancelAllRequest -> {
                        val scheduler = WorkManagerImpl.getInstance(ctx!!)
                        val cancelTask = CancelAllTask(scheduler)
                        scheduler.taskExecutor.runTask(cancelTask)
                    }
                }
                // Success is reported once the cancel call or task submission returns, for all
                // three cancel forms.
                result.success(true)
            }

            is InvalidRequest -> result.error("Invalid parameters passed", null, null)
            is NotImplementedRequest -> result.notImplemented()
        }
    }
}
