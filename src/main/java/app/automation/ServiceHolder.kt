/*
 * Routes Flutter method-channel calls for device capabilities to Android APIs and helper objects,
 * and replies through MethodChannel.Result. handleMethodCall answers simple queries inline and
 * hands slow work to launchTask, which runs coroutines on the main dispatcher. Method names it
 * does not match go to delegate. Flows that leave the app, Health Connect authorization and
 * location permission, store the pending result on a helper and refuse a second request while one
 * is stored. Location fetches keep a cancel action per callId in locationHelper.hashType until
 * they finish, and capabilityStatus builds the supportedOnDevice/permissionState/serviceState maps
 * for each capability id.
 */
package app.automation

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.health.connect.client.HealthConnectClient
import app.bluetooth.PluginHandler
import app.functions.BoundLambda
import app.input.AppRestrictionStore
import app.input.ObservationState
import app.keyset.LocationHelper
import app.monitor.AppRestrictionSync
import app.monitor.LocationCancelAction
import app.monitor.LocationConsumer
import app.monitor.PermissionStep
import app.monitor.RestrictionDiagnostics
import app.monitor.ServiceBinding
import app.monitor.ServiceException
import app.monitor.SingleLocationListener
import app.monitor.timeout
import app.screen.dispatch.ResultHolder
import app.screen.dispatch.SensorHelper
import app.timeout.LocationTimeout
import com.quatetra.azruiyoi.MainActivity
import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService
import com.quatetra.azruiyoi.capability.adapters.NotificationCollectorService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import usage.UsageStatsPlugin
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * Android-facing holder and method call dispatcher for the device capabilities.
 * Delegates each call to the corresponding helper and reports capability states.
 */
open class ServiceHolder(context: Context) : PluginRegistry.ActivityResultListener {

    /**
     * Current host activity, or null. Calls that must start an activity or show a dialog check it
     * and fail or return false when it is null.
     */
    var activity: Activity? = null

    var channel: MethodChannel? = null

    /**
     * Fallback handler. It gets methods not matched in handleMethodCall, the bluetooth and
     * together-play capability ids, and activity results with any request code other than the
     * Health Connect one.
     */
    var delegate: CapabilityChannelHandler? = null

    /**
     * Application context, so the long-lived helpers built below never hold the Context passed in,
     * which may be an activity.
     */
    val appContext: Context = context.applicationContext

    @JvmField val holder: Lazy<Any?> = lazy(BoundLambda(3, this))
    /**
     * Configured once here; getCurrentLocation, requestLocationPermission and the status calls all
     * read holder, locationManager, handler and hashType from this instance.
     */
    val locationHelper: LocationHelper = LocationHelper().also { helper ->
        helper.holder = appContext
        // A failed cast leaves locationManager null, and then every provider counts as disabled in
        // getCurrentLocation.
        helper.locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        helper.handler = Handler(Looper.getMainLooper())
        // hashType maps a callId to the cancel action of its running location request.
        // getCurrentLocation uses it to reject duplicates and cancelLocation uses it to stop one.
        helper.hashType = LinkedHashMap()
    }
    val usageHelper = UsageStatsPlugin(appContext)
    val mediaHelper = ResultHolder(appContext, 11, usageHelper)
    val accessibilityHelper = AppRestrictionSync(appContext)
    val alarmHelper = UsageStatsPlugin(appContext)
    val contextHolder = UsageStatsPlugin(appContext)
    val deviceControls = ResultHolder(appContext, 12)
    val healthHelper = PluginHandler(appContext)
    val sensorHelper = SensorHelper(appContext)
    /**
     * SupervisorJob keeps one failed task from cancelling the others. Main.immediate starts each
     * task on the main thread without a redispatch when already there, so replies are sent on the
     * platform thread.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "ping" -> result.success(true)
            "getAppIdentity" -> result.success(
                mapOf("packageName" to appContext.packageName)
            )

            "getCapabilityStatus" -> {
                // Health Connect status needs a suspending query, so that id alone goes through
                // launchTask; every other id is answered synchronously by capabilityStatus.
                val id = call.argument<String>("capabilityId")
                if (id == "android.health_connect") {
                    launchTask(result, DeviceAction(this, null, 3))
                } else {
                    result.success(capabilityStatus(id))
                }
            }

            "getDeviceHealthStatus" ->
                launchTask(result, DeviceAction(this, null, 0))
            "getHealthSummary" ->
                launchTask(result, MethodAction(this, call, null, 0))
            "requestHealthPermissions" -> {
                val caller = activity
                // Only a literal true counts; a missing or non-Boolean argument means false.
                val foregroundOnly = call.argument<Any>("foregroundOnly") == true
                // Checks run in order: an authorization already waiting, then the SDK not being
                // available, then no activity. The first match becomes an error pair, and null
                // means the request was started.
                val error = when {
                    healthHelper.pendingResult != null ->
                        "REQUEST_IN_PROGRESS" to "健康数据授权正在进行"
                    HealthConnectClient.getSdkStatus(
                        healthHelper.context,
                        "com.google.android.apps.healthdata",
                    ) != HealthConnectClient.SDK_AVAILABLE ->
                        "CAPABILITY_UNAVAILABLE" to "Health Connect 当前不可用"
                    caller == null ->
                        "CAPABILITY_UNAVAILABLE" to "后台任务不能发起健康数据授权，请先在心跳设置页开启"
                    else -> {
                        // pendingResult and requestedPermissions are set before the activity
                        // starts, so onActivityResult compares the granted set against exactly
                        // this set.
                        healthHelper.pendingResult = result
                        val permissions =
                            if (foregroundOnly) healthHelper.foregroundPermissions else healthHelper.allPermissions()
                        healthHelper.requestedPermissions = permissions
                        try {
                            caller.startActivityForResult(
                                healthHelper.contract.createIntent(caller, permissions),
                                HEALTH_CONNECT_REQUEST_CODE,
                            )
                        } catch (exception: Exception) {
                            // Clears the pending state before rethrowing; otherwise every later
                            // request would be refused with REQUEST_IN_PROGRESS.
                            healthHelper.pendingResult = null
                            healthHelper.requestedPermissions = emptySet()
                            throw exception
                        }
                        // null means no error; the reply comes later from onActivityResult.
                        null
                    }
                }
                if (error != null) result.error(error.first, error.second, null)
            }
            "getCurrentLocation" -> {
                val helper = locationHelper
                // A missing callId becomes the empty key, so concurrent calls without ids share it
                // and the second is rejected as in progress.
                val callId = call.argument<String>("callId") ?: ""
                val background = call.argument<Any>("background") == true
                val pending = helper.hashType
                val manager = helper.locationManager
                if (!helper.hasForegroundPermission()) {
                    result.error("SYSTEM_PERMISSION_REQUIRED", "请在工具设置中允许定位", null)
                    return
                }
                // getMyMemoryState fills in this process's importance. A value above
                // IMPORTANCE_FOREGROUND (a larger number means less important) means the app is
                // not in the foreground.
                val processInfo = ActivityManager.RunningAppProcessInfo()
                ActivityManager.getMyMemoryState(processInfo)
                // Requests made while the app is not in the foreground need background location access.
                val inBackground = background ||
                    processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                // Background permission is required only when the caller asks for a background
                // fetch or the process is not in the foreground.
                if (inBackground && !helper.hasBackgroundPermission()) {
                    result.error("SYSTEM_PERMISSION_REQUIRED", "后台位置巡检未授权，请在系统设置中允许", null)
                    return
                }
                if (!helper.isLocationServiceEnabled()) {
                    result.error("CAPABILITY_UNAVAILABLE", "请开启手机定位服务", null)
                    return
                }
                // A duplicate is rejected before anything is registered, so the earlier request's
                // entry and timeout stay untouched.
                if (pending.containsKey(callId)) {
                    result.error("REQUEST_IN_PROGRESS", "定位正在获取，请稍候", null)
                    return
                }
                // network is tried before gps, and gps is used only with fine permission. Example:
                // coarse-only permission with both providers on gives [network].
                val providers = listOf("network", "gps").filter { provider ->
                    manager != null && manager.isProviderEnabled(provider) &&
                        (provider != "gps" || helper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                }
                if (providers.isEmpty()) {
                    result.error("CAPABILITY_UNAVAILABLE", "当前定位不可用，请检查定位服务后重试", null)
                    return
                }
                // Signals (API 30+) and listeners (older versions) are collected so the cleanups
                // can cancel whatever was registered, whichever path ran.
                val signals = ArrayList<CancellationSignal>()
                val listeners = ArrayList<SingleLocationListener>()
                val request = LocationRequestState()
                // Finishing removes the callId from hashType, so a new request with the same id is
                // accepted afterwards.
                request.onFinish = { helper.hashType.remove(callId) }
                request.cleanups = ArrayList()
                // timeoutTask is assigned after the cleanup that reads it is added. The lambda
                // captures the variable, so it sees the posted runnable when it runs.
                var timeoutTask: Runnable? = null
                request.addCleanup { timeoutTask?.let { helper.handler.removeCallbacks(it) } }
                request.addCleanup { signals.forEach { it.cancel() } }
                request.addCleanup { listeners.forEach { helper.locationManager?.removeUpdates(it) } }
                // Stored before any provider is registered, so cancelLocation can reach the
                // request at once.
                pending[callId] = LocationCancelAction(request, result, helper, inBackground)
                val timeout = LocationTimeout(request, result, helper, inBackground)
                // The timeout runs on the main-looper handler after 20,000 ms; the first cleanup
                // removes it if the request ends sooner.
                helper.handler.postDelayed(timeout, 20_000L)
                timeoutTask = timeout
                try {
                    for (provider in providers) {
                        // Skips the remaining providers once the request is marked finished.
                        if (!request.finished) {
                            // From API 30 getCurrentLocation is used with a CancellationSignal;
                            // before that, requestSingleUpdate is used with a listener on the main
                            // looper.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val signal = CancellationSignal()
                                signals.add(signal)
                                // manager!! holds here: a null manager leaves providers empty, and
                                // that case has already returned.
                                manager!!.getCurrentLocation(
                                    provider,
                                    signal,
                                    ContextCompat.getMainExecutor(helper.holder as Context),
                                    LocationConsumer(request, result, helper, inBackground),
                                )
                            } else {
                                val listener = SingleLocationListener(request, result, helper, inBackground)
                                listeners.add(listener)
                                manager!!.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                            }
                        }
                    }
                } catch (exception: SecurityException) {
                    // SecurityException is caught before the general Exception branch, so a
                    // permission revoked between the check and the call reports
                    // SYSTEM_PERMISSION_REQUIRED while other failures report
                    // CAPABILITY_UNAVAILABLE.
                    LocationHelper.failRequest(
                        request, result, helper, inBackground, null,
                        "SYSTEM_PERMISSION_REQUIRED", "定位权限已变化，请重新授权",
                    )
                } catch (exception: Exception) {
                    LocationHelper.failRequest(
                        request, result, helper, inBackground, null,
                        "CAPABILITY_UNAVAILABLE", "定位获取失败，请检查定位服务后重试",
                    )
                }
            }
            "getLocationStatus" -> result.success(locationHelper.getStatusMap())
            "getLaunchableApps" ->
                launchTask(result, MethodAction(this, call, null, 1))
            "getLaunchableAppIcon" -> {
                // A missing name becomes an empty string rather than null.
                val packageName = call.argument<String>("packageName").orEmpty()
                launchTask(result, AppAction(this, packageName, null, 0))
            }
            "getCurrentApp" -> result.success(usageHelper.queryLastUsedApp())
            "getAppUsage" -> {
                // Missing bounds and topN default to 0 and are passed on unchanged.
                val startTimeMs = call.argument<Number>("startTimeMs")?.toLong() ?: 0L
                val endTimeMs = call.argument<Number>("endTimeMs")?.toLong() ?: 0L
                val topN = call.argument<Number>("topN")?.toInt() ?: 0
                // With includeTotalUsage true the reply is the whole map from queryUsageStats;
                // otherwise it is only its apps list, cast without a check.
                val usage: Any? = if (call.argument<Any>("includeTotalUsage") == true) {
                    usageHelper.queryUsageStats(topN, startTimeMs, endTimeMs)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    usageHelper.queryUsageStats(topN, startTimeMs, endTimeMs)["apps"] as List<Map<String, Any?>>
                }
                result.success(usage)
            }
            "getRecentNotifications" -> {
                // Defaults are 20 items, until now, and since two hours (7,200,000 ms) before
                // until; for example until 10:00 gives since 08:00.
                val limit = call.argument<Number>("limit")?.toInt() ?: 20
                val until = call.argument<Number>("untilMs")?.toLong()
                    ?: System.currentTimeMillis()
                val since = call.argument<Number>("sinceMs")?.toLong() ?: (until - 7_200_000L)
                result.success(NotificationCollectorService.recentNotifications(
                    appContext,
                    limit,
                    since,
                    until,
                ))
            }
            "setAlarm" -> {
                val date = call.argument<String>("localDate")?.trim()
                // A missing hour or minute becomes -1, which fails the range check in alarmOutcome
                // instead of defaulting to midnight.
                val hour = call.argument<Number>("hour")?.toInt() ?: -1
                val minute = call.argument<Number>("minute")?.toInt() ?: -1
                val label = call.argument<String>("label")
                val days = call.argument<List<Number>>("repeatDays")?.map(Number::toInt).orEmpty()
                // alarmHelper.context!! throws if that context is null.
                result.success(alarmOutcome(date, hour, minute, label, days, alarmHelper.context!!))
            }
            "setDeviceControls" -> {
                // Missing percentages are passed as null, and activity may be null.
                result.success(
                    deviceControls.applyDeviceControls(
                        activity,
                        call.argument<Number>("mediaVolumePercent")?.toInt(),
                        call.argument<Number>("brightnessPercent")?.toInt(),
                    )
                )
            }
            "getDeviceControls" ->
                result.success(deviceControls.readDeviceControls(activity))
            "resetIncomingCallRingtone" ->
                launchTask(result, DeviceAction(this, null, 2))
            "getIncomingCallRingtone" ->
                launchTask(result, DeviceAction(this, null, 1))
            "importIncomingCallRingtone" ->
                launchTask(result, MethodAction(this, call, null))
            "getDeviceState" -> {
                val data = contextHolder.context!!
                val power = data.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Registering a null receiver for ACTION_BATTERY_CHANGED returns the current
                // sticky battery intent, or null, and leaves nothing registered.
                val battery = data.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                val rawLevel = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                val rawScale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
                val rawStatus = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
                // A percentage is computed only from a valid level and a positive scale; for
                // example level 45 of scale 50 gives 90, then it is clamped to 0..100.
                val percent = if (rawLevel >= 0 && rawScale > 0) {
                    (rawLevel * 100.0 / rawScale).toInt().coerceIn(0, 100)
                } else null
                // FULL counts as charging, so a full battery still on the charger reports true.
                val charging = rawStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    rawStatus == BatteryManager.BATTERY_STATUS_FULL
                // EXTRA_BATTERY_LOW is read only on API 28+ and only when present; otherwise
                // batteryLow is null, not false.
                val batteryLow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && battery != null &&
                    battery.hasExtra(BatteryManager.EXTRA_BATTERY_LOW)
                ) {
                    battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)
                } else null
                // -1 means unknown and becomes null for powerConnected, 0 means on battery, and
                // any other value means a power source is plugged in.
                val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
                val size = data.resources.configuration.smallestScreenWidthDp
                // A smallestScreenWidthDp of 600 or more counts as a tablet; for example 411 is a
                // phone, and 0 or below is unknown.
                val deviceType = when {
                    size <= 0 -> "unknown"
                    size >= 600 -> "tablet"
                    else -> "phone"
                }
                result.success(
                    mapOf(
                        "interactive" to power.isInteractive,
                        "charging" to charging,
                        "powerConnected" to if (plugged >= 0) plugged != 0 else null,
                        "batteryLow" to batteryLow,
                        "batteryLevel" to percent,
                        "powerSaveMode" to power.isPowerSaveMode,
                        "deviceCategory" to deviceType,
                        "observedAt" to System.currentTimeMillis(),
                    )
                )
            }

            "syncAppRestrictions" -> {
                val restrictions = call.argument<List<*>>("restrictions").orEmpty()
                // Uses the same action type as verifyAppRestrictionRules; the two differ only in
                // the final argument, 1 here and 0 there.
                launchTask(result, RestrictionAction(this, restrictions, null, 1))
            }
            "verifyAppRestrictionRules" -> {
                val restrictions = call.argument<List<*>>("restrictions").orEmpty()
                launchTask(result, RestrictionAction(this, restrictions, null, 0))
            }
            "waitForAppRestrictionService" -> {
                // The wait defaults to 900 ms and is clamped to 0..1500 when posted; for example
                // 5000 waits 1500.
                val timeout = call.argument<Number>("timeoutMs")?.toLong() ?: 900L
                val request = BiCallback(result, 2)
                // Replies true at once if the accessibility service instance already exists;
                // otherwise a binding waits in RestrictionDiagnostics.waiters.
                if (AppRestrictionAccessibilityService.instance != null) {
                    request(true)
                } else {
                    val binding = ServiceBinding(request)
                    // remove() returns true only if the binding was still waiting, so a binding
                    // already taken off the list gets no second reply from the timeout.
                    binding.timeout = Runnable {
                        if (RestrictionDiagnostics.waiters.remove(binding)) request(false)
                    }
                    // The binding is added before the timeout is posted, so the runnable finds it
                    // unless it has been taken off in the meantime.
                    RestrictionDiagnostics.waiters.add(binding)
                    RestrictionDiagnostics.handler.postDelayed(
                        binding.timeout,
                        timeout.coerceIn(0L, 1_500L),
                    )
                }
            }
            "returnToChatApp" ->
                coroutineScope.launch(block = ReturnToChatAction(this, result, null))
            "openApp" -> {
                val packageName = call.argument<String>("packageName")?.trim().orEmpty()
                // A blank name throws ServiceException synchronously out of handleMethodCall
                // instead of replying with result.error.
                if (packageName.isEmpty()) {
                    throw ServiceException(
                        "TOOL_EXECUTION_FAILED",
                        "App 包名不能为空",
                    )
                }
                launchTask(result, AppAction(this, packageName, null, 1))
            }
            "exitApp" -> {
                val packageName = call.argument<String>("packageName")?.trim().orEmpty()
                // Same blank-name check as openApp.
                if (packageName.isEmpty()) {
                    throw ServiceException(
                        "TOOL_EXECUTION_FAILED",
                        "App 包名不能为空",
                    )
                }
                launchTask(result, AppAction(this, packageName, null, 2))
            }

            "requestLocationPermission" -> {
                requestLocationPermission(result, call.argument<Any>("background") == true)
            }
            "openLocationSettings" -> {
                // service true matches the call made for the SERVICE_SETTINGS step in
                // requestLocationPermission, and false matches the APP_SETTINGS step.
                result.success(locationHelper.openSettings(activity, call.argument<Any>("service") == true))
            }
            "cancelLocation" -> {
                // Unknown or missing ids do nothing, and the reply is always success(null).
                val callId = call.argument<String>("callId").orEmpty()
                locationHelper.hashType[callId]?.invoke()
                result.success(null)
            }
            "requestNotificationAccess" -> {
                val current = activity
                // Replies false without an activity; true means the settings screen was opened,
                // not that access was granted.
                if (current == null) result.success(false) else {
                    current.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                    result.success(true)
                }
            }
            "requestAccessibilityAccess" -> {
                val current = activity
                if (current == null) result.success(false) else {
                    current.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    result.success(true)
                }
            }
            "requestUsageStatsAccess" -> {
                val current = activity
                if (current == null) {
                    result.success(false)
                } else {
                    // The package: URI targets this app's own entry, and NEW_TASK is added, unlike
                    // the two settings intents above.
                    current.startActivity(
                        Intent(
                            Settings.ACTION_USAGE_ACCESS_SETTINGS,
                            Uri.parse("package:${appContext.packageName}"),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    result.success(true)
                }
            }
            "getIncomingCallPermissions" -> {
                val microphone = appContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                // Before API 34 no check is made, so fullScreen is true.
                val fullScreen = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                    appContext.getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
                result.success(
                    mapOf(
                        "microphone" to microphone,
                        "fullScreen" to fullScreen,
                    )
                )
            }

            else -> {
                val current = delegate
                // notImplemented is sent when there is no delegate or when the delegate declines
                // the call.
                if (current == null || !current.handle(call, result)) result.notImplemented()
            }
        }
    }

    /**
     * Ids handled in the first when return directly. bluetooth and the together-play ids are
     * answered from delegate when it is set. Anything still unmatched, including null, reports
     * unsupported, unknown and unavailable.
     */
    fun capabilityStatus(capabilityId: String?): Map<String, Any?> {
        when (capabilityId) {
            "android.usage_stats" -> {
                val permission = if (usageHelper.hasUsageStatsPermission()) "granted" else "denied"
                return mapOf(
                    "supportedOnDevice" to true,
                    "permissionState" to permission,
                    "serviceState" to "none",
                )
            }
            "android.notification_listener" -> {
                // A rebind is requested before reading whether the listener is enabled.
                NotificationCollectorService.requestRebindIfNeeded(appContext)
                val permission =
                    if (NotificationCollectorService.isListenerEnabled(appContext)) "granted" else "denied"
                return mapOf(
                    "supportedOnDevice" to true,
                    "permissionState" to permission,
                    "serviceState" to "none",
                )
            }
            "android.accessibility" -> {
                // isServiceEnabled may return null, which becomes permission unknown and counts as
                // not enabled.
                val accessibility = AppRestrictionStore.isServiceEnabled(accessibilityHelper.context)
                val accessibilityEnabled = accessibility == true
                val serviceReady = AppRestrictionAccessibilityService.instance != null
                // The token joins sessionToken, the identity hash of the service instance (0 when
                // there is none), the hash of all stored restriction preferences and the enabled
                // flag, so a change in any part changes the token.
                val stateToken = "${AppRestrictionSync.sessionToken}:${
                    System.identityHashCode(AppRestrictionAccessibilityService.instance)
                }:${
                    accessibilityHelper.context
                        .getSharedPreferences("asone_app_restrictions", Context.MODE_PRIVATE)
                        .all.hashCode()
                }:$accessibilityEnabled"
                val permission = when (accessibility) {
                    true -> "granted"
                    false -> "denied"
                    null -> "unknown"
                }
                // enabled needs both the setting turned on and a live instance; turned on but not
                // yet connected reports disabled.
                val service = if (accessibilityEnabled && serviceReady) {
                    "enabled"
                } else "disabled"
                // Only packages whose rule is active at this moment are listed.
                val activePackages = AppRestrictionStore.loadRestrictions(accessibilityHelper.context)
                    .filterValues { rule -> rule.isActiveAt(System.currentTimeMillis()) }
                    .keys.toList()
                // null when no service instance exists.
                val coverageVerified = AppRestrictionAccessibilityService.instance
                    ?.windowCoverage?.isCurrentWindowCovered()
                // Map + lets keys from RestrictionDiagnostics.snapshot() overwrite same-named keys
                // in the map built here.
                return mapOf(
                    "restrictionSyncToken" to stateToken,
                    "supportedOnDevice" to true,
                    "permissionState" to permission,
                    "serviceState" to service,
                    "activeRulePackages" to activePackages,
                    "windowCoverageScope" to "current_standard_interactive_windows",
                    "currentWindowCoverageVerified" to coverageVerified,
                ) + RestrictionDiagnostics.snapshot()
            }
            "android.location" -> return locationHelper.getStatusMap()
            "android.device_state" -> return mapOf(
                "supportedOnDevice" to true,
                "permissionState" to "notApplicable",
                "serviceState" to "none",
            )
        }
        val current = delegate
        if (current != null) {
            val status: Map<String, Any?>? = when (capabilityId) {
                "android.bluetooth" -> {
                    val bluetooth = current.bluetooth
                    val supported = bluetooth.context.packageManager
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
                    // BLUETOOTH_CONNECT is checked only on API 31+; earlier versions count as
                    // granted.
                    val granted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(bluetooth.context, Manifest.permission.BLUETOOTH_CONNECT) !=
                        PackageManager.PERMISSION_GRANTED)
                    // The adapter is read only when the feature exists; no adapter, or an adapter
                    // that is off, reports disabled.
                    val adapter = if (supported) bluetooth.bluetoothManager.adapter else null
                    mapOf(
                        "supportedOnDevice" to supported,
                        "permissionState" to if (granted) "granted" else "denied",
                        "serviceState" to if (adapter != null && adapter.isEnabled) "enabled" else "disabled",
                    )
                }
                "android.screen_capture", "android.accessibility_gestures", "android.together_play_overlay" -> {
                    // activityRef.activity is cast to MainActivity, so a null or different
                    // activity makes this cast throw.
                    val hostContext: Context = current.activityRef.activity as MainActivity
                    // Splits the colon-separated enabled_accessibility_services setting and
                    // compares each entry as a ComponentName; any exception gives null, which is
                    // reported as unknown.
                    val gesturesEnabled = runCatching {
                        val name = ComponentName(hostContext, TogetherPlayAccessibilityService::class.java)
                        val enabledServices = Settings.Secure.getString(
                            hostContext.contentResolver,
                            "enabled_accessibility_services",
                        ) ?: ""
                        enabledServices.split(':').any { ComponentName.unflattenFromString(it) == name }
                    }.getOrNull()
                    // Capturing if either capture path has a live instance or session; this one
                    // flag drives both the permission and the service state for screen capture.
                    val capturing = TogetherPlayCaptureService.instance != null ||
                        TogetherPlayAccessibilityService.instance?.captureSession != null
                    when (capabilityId) {
                        "android.accessibility_gestures", "android.together_play_overlay" -> mapOf(
                            "supportedOnDevice" to true,
                            "permissionState" to when (gesturesEnabled) {
                                true -> "granted"
                                false -> "denied"
                                null -> "unknown"
                            },
                            "serviceState" to
                                if (TogetherPlayAccessibilityService.instance != null) "enabled" else "disabled",
                            "connectionDiagnostic" to mapOf(
                                "lastConnectionTransition" to ObservationState.lastConnectionTransition,
                                "lastConnectionTransitionAt" to ObservationState.lastConnectionTransitionAt,
                            ),
                        )
                        "android.screen_capture" -> mapOf(
                            "supportedOnDevice" to true,
                            "permissionState" to if (capturing) "granted" else "denied",
                            "serviceState" to if (capturing) "enabled" else "none",
                        )
                        else -> mapOf(
                            "supportedOnDevice" to false,
                            "permissionState" to "unknown",
                            "serviceState" to "unavailable",
                        )
                    }
                }
                else -> null
            }
            if (status != null) return status
        }
        return mapOf("supportedOnDevice" to false, "permissionState" to "unknown", "serviceState" to "unavailable")
    }

    /**
     * Validates an alarm request, builds a SET_ALARM intent and reports either a verified success
     * or a need for user confirmation. It returns a failure map for bad input, for no matching
     * alarm app, or when the start fails.
     */
    private fun alarmOutcome(
        localDate: String?,
        hour: Int,
        minute: Int,
        label: String?,
        days: List<Int>,
        context: Context,
    ): Map<String, Any?> {
        // A null or malformed date fails to parse and becomes a failure.
        val date = runCatching { LocalDate.parse(localDate ?: "") }.getOrNull()
            ?: return UsageStatsPlugin.failure("日期格式无效")
        // days uses ISO numbering 1..7, and a single out-of-range day fails the whole request.
        if (hour !in 0..23 || minute !in 0..59 || days.any { it !in 1..7 }) {
            return UsageStatsPlugin.failure("闹钟时间参数无效")
        }
        val now = LocalDateTime.now()
        val target = LocalDateTime.of(date, LocalTime.of(hour, minute))
        // Only one-shot alarms must lie in the future; repeating ones may name a past date.
        if (days.isEmpty() && !target.isAfter(now)) {
            return UsageStatsPlugin.failure("闹钟时间已经过去")
        }
        val time = LocalTime.of(hour, minute)
        // next uses only the time of day. A one-shot alarm goes to today if the time is still
        // ahead and to tomorrow otherwise, whatever the date; at 09:00, hour 10 gives today 10:00
        // and hour 8 gives tomorrow 08:00. The repeat search ends within eight offsets because
        // days is non-empty and every value is 1..7.
        val next = if (days.isEmpty()) {
            LocalDateTime.of(
                if (time.isAfter(now.toLocalTime())) now.toLocalDate() else now.toLocalDate().plusDays(1L),
                time,
            )
        } else {
            // First upcoming day (from today on) that is one of the repeat days.
            generateSequence(0L) { it + 1 }
                .map { offset -> LocalDateTime.of(now.toLocalDate().plusDays(offset), time) }
                .first { it.isAfter(now) && days.contains(it.dayOfWeek.value) }
        }
        // sameDay compares the requested date with that next firing. At 09:00, a request for
        // tomorrow 10:00 passes validation, but next is today 10:00, so sameDay is false.
        val sameDay = date == next.toLocalDate()
        val intent = Intent("android.intent.action.SET_ALARM")
        intent.putExtra("android.intent.extra.alarm.HOUR", hour)
        intent.putExtra("android.intent.extra.alarm.MINUTES", minute)
        if (label != null && !label.isBlank()) {
            intent.putExtra("android.intent.extra.alarm.MESSAGE", label.trim())
        }
        if (days.isNotEmpty()) {
            // ISO days (Monday = 1 … Sunday = 7) to Calendar days (Sunday = 1 … Saturday = 7).
            val calendarDays = days.map { if (it == 7) 1 else it + 1 }
            intent.putIntegerArrayListExtra("android.intent.extra.alarm.DAYS", ArrayList(calendarDays))
        }
        // The alarm app is told to skip its UI only when the requested date matches next;
        // otherwise it shows the alarm for the user to check.
        intent.putExtra("android.intent.extra.alarm.SKIP_UI", sameDay)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A null from resolveActivity means no app handles SET_ALARM, so nothing is started.
        if (intent.resolveActivity(context.packageManager) == null) {
            return UsageStatsPlugin.failure("当前设备没有兼容的系统闹钟应用")
        }
        return try {
            context.startActivity(intent)
            val observedAt = System.currentTimeMillis()
            // targetAt comes from the requested date and time in the system zone, not from next.
            val targetAt = target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            // Only the sameDay case is reported as a verified success.
            if (sameDay) {
                mapOf(
                    "status" to "success",
                    "verified" to true,
                    "observedAt" to observedAt,
                    "targetAt" to targetAt,
                )
            } else {
                mapOf(
                    "status" to "needs_user_confirmation",
                    "verified" to false,
                    "observedAt" to observedAt,
                    "targetAt" to targetAt,
                    "confirmation" to "已经打开设置页，确认一下就好",
                )
            }
        } catch (exception: Exception) {
            UsageStatsPlugin.failure("暂时无法打开系统闹钟")
        }
    }

    /**
     * Chooses one step of the location permission flow and then replies at once, opens settings,
     * or shows the system dialog. A stored variant blocks concurrent requests.
     */
    private fun requestLocationPermission(result: MethodChannel.Result, background: Boolean) {
        val caller = activity
        if (locationHelper.variant != null) {
            result.error("REQUEST_IN_PROGRESS", "请先完成当前权限申请", null)
            return
        }
        val preferences = (locationHelper.holder as Context)
            .getSharedPreferences("location_permission_flow", Context.MODE_PRIVATE)
        val foregroundRequested = preferences.getBoolean("foreground_requested", false)
        // Treats foreground access as permanently denied when a request was made before (the flag
        // in preferences) and the system no longer asks for a rationale for either permission.
        // This needs an activity.
        val foregroundDenied = caller != null &&
            foregroundRequested &&
            !ActivityCompat.shouldShowRequestPermissionRationale(caller, Manifest.permission.ACCESS_COARSE_LOCATION) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(caller, Manifest.permission.ACCESS_FINE_LOCATION)
        val serviceEnabled = locationHelper.isLocationServiceEnabled()
        val foregroundGranted = locationHelper.hasForegroundPermission()
        val backgroundGranted = locationHelper.hasBackgroundPermission()
        // Checks run in order. For example, a background request with foreground granted but
        // background not granted gives APP_SETTINGS on API 30+ and REQUEST_BACKGROUND on API 29.
        val step = when {
            caller == null -> PermissionStep.NO_ACTIVITY
            !serviceEnabled -> PermissionStep.SERVICE_SETTINGS
            background && !foregroundGranted -> PermissionStep.FOREGROUND_FIRST
            // && binds before ||, so this reads (foreground request and foreground granted) or
            // (background request and background granted).
            !background && foregroundGranted || background && backgroundGranted -> PermissionStep.GRANTED
            background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                !background && foregroundDenied -> PermissionStep.APP_SETTINGS
            background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> PermissionStep.REQUEST_BACKGROUND
            else -> PermissionStep.REQUEST_FOREGROUND
        }
        when (step) {
            PermissionStep.NO_ACTIVITY ->
                result.error("CAPABILITY_UNAVAILABLE", "请回到应用内开启定位", null)
            PermissionStep.SERVICE_SETTINGS -> {
                locationHelper.openSettings(caller, true)
                // Replies with a map, not true, so the caller can tell that settings were opened
                // rather than permission granted.
                result.success(mapOf("settingsOpened" to true))
            }
            PermissionStep.FOREGROUND_FIRST ->
                result.error("SYSTEM_PERMISSION_REQUIRED", "请先允许使用时定位", null)
            PermissionStep.GRANTED -> result.success(true)
            PermissionStep.APP_SETTINGS -> {
                locationHelper.openSettings(caller, false)
                result.success(mapOf("settingsOpened" to true))
            }
            else -> {
                // Below API 29 a background request still asks for coarse and fine location but
                // carries the background request code.
                val code = if (background) BACKGROUND_LOCATION_REQUEST_CODE else FOREGROUND_LOCATION_REQUEST_CODE
                val permissions = if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                }
                // variant and aesKeySize keep the pending result and request code; both are
                // cleared again if requesting throws.
                locationHelper.variant = result
                locationHelper.aesKeySize = code
                // foreground_requested is written before the dialog so that a later call can use
                // it in the foregroundDenied check.
                if (!background) preferences.edit().putBoolean("foreground_requested", true).apply()
                try {
                    // caller!! holds here, because NO_ACTIVITY is chosen whenever caller is null.
                    ActivityCompat.requestPermissions(caller!!, permissions, code)
                } catch (_: Exception) {
                    locationHelper.variant = null
                    locationHelper.aesKeySize = null
                    result.error("CAPABILITY_UNAVAILABLE", "权限申请失败，请在系统设置中允许定位", null)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes go to delegate, and the result is false when there is no delegate.
        if (requestCode != HEALTH_CONNECT_REQUEST_CODE) {
            val current = delegate
            return current != null && current.onActivityResult(requestCode, resultCode, data)
        }
        val helper = healthHelper
        @Suppress("UNCHECKED_CAST")
        val permissions = helper.contract.parseResult(resultCode, data)
        val pending = helper.pendingResult
        // Pending state is cleared before replying, so the next requestHealthPermissions is not
        // refused as in progress.
        helper.pendingResult = null
        val requested = helper.requestedPermissions
        helper.requestedPermissions = emptySet()
        if (pending != null) {
            // The reply is true only if every requested permission was granted, and an empty
            // requested set gives true from all(). With no pending result nothing is replied, but
            // the code is still reported as handled.
            pending.success(requested.all(permissions::contains))
        }
        return true
    }

    /**
     * Runs action in coroutineScope. LaunchAction receives result, so the reply comes from the
     * coroutine and not from this call.
     */
    fun launchTask(result: MethodChannel.Result, action: suspend () -> Any?) {
        coroutineScope.launch(block = LaunchAction(result, action, null))
    }

    private companion object {
        /**
         * The codes must differ: onActivityResult sends 4104 to the health flow and every other
         * code to delegate.
         */
        const val HEALTH_CONNECT_REQUEST_CODE = 4104
        const val FOREGROUND_LOCATION_REQUEST_CODE = 4211
        const val BACKGROUND_LOCATION_REQUEST_CODE = 4212
    }
}
