/*
 * Serves a Flutter method channel and an event channel for device capabilities. Screen-control
 * calls go to one router. Bluetooth companion association, GATT subscribe, read and write,
 * known-device listing, standard Bluetooth reads and browser page loads are handled here or by
 * client objects created with the handler, as are media-route, network and health-permission
 * queries. Calls that need the user or the radio store their MethodChannel.Result and answer it
 * later, from onActivityResult, onRequestPermissionsResult, GATT callbacks or posted timeouts, so
 * at most one companion request and one permission request can be pending at a time. release tears
 * down the receiver, pending reads and the browser executor.
 */
package app.automation

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.companion.AssociationRequest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.quatetra.azruiyoi.MainActivity
import com.quatetra.azruiyoi.capability.TogetherPlayCaptureService
import app.bluetooth.CaptureHandle
import app.bluetooth.PluginHandler
import app.bridge3.TogetherPlayChannelHandler
import app.pages.PageStore as SearchSession
import app.dispatch.DispatchRunnable
import app.events.BluetoothStateReceiver
import app.support.SharedCallback
import app.task.RunnableTask
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Acts as both the activity-result listener and the permission-result listener, so the requests it
 * starts report back to it. The request codes in the companion object pick out its own results; it
 * declines all others by returning false.
 */
class CapabilityChannelHandler(
    val activity: MainActivity,
) : PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {

    val appContext: Context = activity.applicationContext
    /**
     * Read under a lock on itself when known devices are listed, and cleared on release.
     */
    val deviceRegistry = ManagedDeviceRegistry(0)
    /**
     * Given the activity at once because onActivityResult later uses router.activity as the
     * context that starts the capture service.
     */
    val screenCaptureRouter = TogetherPlayChannelHandler().also { it.activity = activity }

    /**
     * Holds the GATT connections, the companion manager and the pending association result used by
     * the channel methods below.
     */
    val gattController = BleGattClient(activity)

    /**
     * Keeps one entry per device address in requests, each a pair of request id and cancel action,
     * and the handler on which read timeouts are posted.
     */
    val standardReadRegistry = CaptureHandle(activity)

    /**
     * Runs the page loads for browser calls; release posts a task to its handler and shuts down
     * its executor.
     */
    val browserBridge = PluginHandler(activity)

    /** ServiceHolder's names for the Bluetooth client and the holder of the activity. */
    val bluetooth: BleGattClient get() = gattController
    val activityRef: CaptureHandle get() = standardReadRegistry

    /**
     * Result of the single outstanding nearby-device permission request, answered and cleared in
     * onRequestPermissionsResult.
     */
    var pendingPermissionResult: MethodChannel.Result? = null
    var eventSink: EventChannel.EventSink? = null
    var stateReceiver: BluetoothStateReceiver? = null
    var eventChannel: EventChannel? = null

    /**
     * The state receiver is registered at most once per handler, guarded by the null check, while
     * a new EventChannel is built on each call so the given messenger gets its own stream handler.
     */
    fun registerEventChannel(messenger: BinaryMessenger) {
        if (stateReceiver == null) {
            val receiver = BluetoothStateReceiver(2, this)
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            ContextCompat.registerReceiver(appContext, receiver, filter, 2)
            stateReceiver = receiver
        }
        val channel = EventChannel(
            messenger,
            "com.quatetra.azruiyoi/capability_events",
        )
        channel.setStreamHandler(SharedCallback(21, this))
        // The engine outlives the activity: a Dart side already listening does not listen again,
        // so this handler takes the sink it listens with.
        eventSink = NativeSignals.listener
        eventChannel = channel
    }

    /**
     * Taking a snapshot of requests with toList lets every cancel action run even if one changes
     * the map during the loop. The browser task is posted before shutdownNow, which interrupts
     * running work, and the stream handler is cleared last so the channel stops reaching this
     * handler.
     */
    fun release() {
        standardReadRegistry.requests.values.toList().forEach { it.second() }
        stateReceiver?.let(appContext::unregisterReceiver)
        stateReceiver = null
        eventSink = null
        deviceRegistry.clear()
        val bridge = browserBridge
        bridge.handler.post(RunnableTask(14, bridge))
        bridge.executor.shutdownNow()
        eventChannel?.setStreamHandler(null)
        eventChannel = null
    }

    /**
     * Returns true when the method name is one this handler owns, whether it answered now or
     * stored the result for later; false lets the caller treat the call as unknown.
     */
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // The first group of names is forwarded unchanged to the screen-capture router, which
        // answers the result itself.
        when (call.method) {
            "dispatchAction",
            "getScreenControlReadiness",
            "hideOverlay",
            "readUiSnapshot",
            "showOverlay",
            "launchApp",
            "recognizeScreenText",
            "readObservationState",
            "stopTogetherPlaySession",
            "listLaunchableApps",
            "openCapabilitySettings",
            "returnFromScreenControl",
            "captureFrame",
            "requestScreenCapture",
            "updateOverlay" -> screenCaptureRouter.handle(call, result)

            "requestCompanionAssociation" -> {
                val client = gattController
                // Devices without the companion setup feature get an error instead of a call into
                // the companion manager.
                if (!client.context.packageManager.hasSystemFeature("android.software.companion_device_setup")) {
                    result.error("CAPABILITY_UNAVAILABLE", "当前手机不支持系统设备关联", null)
                    return true
                }
                // Only one chooser may be open at a time. The stored result is answered in
                // onActivityResult under PAIRING_REQUEST_CODE, with true only for RESULT_OK, and
                // then cleared.
                if (client.pendingAssociation != null) {
                    result.error("REQUEST_IN_PROGRESS", "系统设备选择器正在打开", null)
                    return true
                }
                client.pendingAssociation = result
                // setSingleDevice(false) asks the system for a list of devices to pick from rather
                // than a single match.
                val request = AssociationRequest.Builder().setSingleDevice(false).build()
                client.companionManager.associate(request, AssociationCallback(client), null)
            }

            "listCompanionAssociations" -> {
                val client = gattController
                val manager = client.companionManager
                // Each association becomes a map with a display name and a fingerprint from
                // BleGattClient.fingerprint; no raw address is returned.
                val associations: List<Map<String, String>> =
                    if (!client.context.packageManager.hasSystemFeature("android.software.companion_device_setup")) {
                        emptyList()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        manager.myAssociations.map { info ->
                            val locator = info.deviceMacAddress?.toString() ?: "association:${info.id}"
                            val displayName = info.displayName?.toString() ?: "已关联设备"
                            mapOf(
                                "displayName" to displayName,
                                "fingerprint" to BleGattClient.fingerprint(locator),
                            )
                        }
                    } else {
                        // Before API 33 only address strings are available, so every entry gets
                        // the generic display name.
                        @Suppress("DEPRECATION")
                        manager.associations.map { address ->
                            mapOf(
                                "displayName" to "已关联设备",
                                "fingerprint" to BleGattClient.fingerprint(address),
                            )
                        }
                    }
                result.success(associations)
            }

            "gattSubscribe" -> {
                val client = gattController
                client.checkReady()
                val locator = call.argument<String>("locator") ?: ""
                val serviceUuid = BleGattClient.parseUuid(call.argument<String>("serviceUuid"), "服务")
                val characteristicUuid =
                    BleGattClient.parseUuid(call.argument<String>("characteristicUuid"), "能力")
                if (!DeviceLocator.isValid(locator)) {
                    result.error("TOOL_EXECUTION_FAILED", "设备地址无效", null)
                    return true
                }
                // One flag object is shared by the GATT callback and the 12-second timeout task,
                // so each can see what the other recorded about this one result.
                val settled = Ref.BooleanRef()
                val callback = SubscribeGattCallback(settled, client, locator, result, serviceUuid, characteristicUuid)
                // With autoConnect false and LE transport, connectGatt makes a direct connection
                // attempt rather than waiting in the background.
                val gatt = client.bluetoothManager.adapter.getRemoteDevice(locator)
                    .connectGatt(client.context, false, callback, BluetoothDevice.TRANSPORT_LE)
                // A later subscribe to the same locator replaces the stored connection, which is closed.
                client.register(locator, gatt)
                client.handler.postDelayed(GattTimeoutTask(settled, client, locator, result, 0), 12_000L)
            }

            "requestNearbyDevices" -> {
                // Below API 31 the list stays empty, so missing is false and the call succeeds at
                // once with true.
                val permissions = buildList {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add(Manifest.permission.BLUETOOTH_CONNECT)
                }
                val missing = permissions.any {
                    ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                }
                if (missing) {
                    // A second request while one is pending is refused, because only one result
                    // can be stored.
                    if (pendingPermissionResult != null) {
                        result.error("REQUEST_IN_PROGRESS", "附近设备授权正在进行", null)
                        return true
                    }
                    pendingPermissionResult = result
                    ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
                } else result.success(true)
            }

            "openBluetoothSettings" -> {
                // Opens the system Bluetooth settings and answers null right away, without waiting
                // for the user to return.
                activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                result.success(null)
            }

            "listKnownDevices" -> {
                // Registry addresses are copied under the registry's lock, so the listing works on
                // a fixed set even if the registry changes meanwhile.
                val knownAddresses = synchronized(deviceRegistry) {
                    deviceRegistry.devices.keys.toSet()
                }
                val scan = SharedCallback(activity, knownAddresses)
                val manager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                val adapter = manager?.adapter
                // Each early exit answers with a status string through SharedCallback.reportStatus
                // instead of a method error.
                if (manager == null || adapter == null) {
                    SharedCallback.reportStatus(result, "unsupported")
                    return true
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                ) {
                    SharedCallback.reportStatus(result, "permission_required")
                    return true
                }
                val handler = Handler(Looper.getMainLooper())
                // Insertion-ordered maps keep devices in the order found, bonded devices first and
                // then scan addresses. A later put for the same address replaces the device but
                // keeps its first position.
                val devices = linkedMapOf<String, BluetoothDevice>()
                val connected = linkedSetOf<String>()
                val batteryLevels = linkedMapOf<String, Int?>()
                // stopped starts true and is set false when any profile proxy cannot be requested,
                // or when an unexpected exception occurs before the listing is finished.
                val stopped = Ref.BooleanRef().also { it.element = true }
                val finished = Ref.BooleanRef()
                // Profiles whose proxy connection is still awaited
                val profiles = linkedSetOf<Int>()
                val proxies = linkedMapOf<Int, BluetoothProfile>()
                try {
                    if (!adapter.isEnabled) {
                        // finished is set before reporting, marking the result as answered.
                        finished.element = true
                        SharedCallback.reportStatus(result, "bluetooth_off")
                        return true
                    }
                    adapter.bondedDevices.forEach { device ->
                        devices[device.address] = device
                    }
                    // Addresses exposed by scan are looked up on the adapter and marked connected,
                    // whether bonded or not.
                    scan.addresses.forEach { address ->
                        devices[address] = adapter.getRemoteDevice(address)
                        connected.add(address)
                    }
                    SharedCallback.addConnected(
                        devices,
                        connected,
                        batteryLevels,
                        manager.getConnectedDevices(BluetoothProfile.GATT),
                        BluetoothProfile.GATT,
                    )
                    SharedCallback.addConnected(
                        devices,
                        connected,
                        batteryLevels,
                        manager.getConnectedDevices(BluetoothProfile.GATT_SERVER),
                        BluetoothProfile.GATT_SERVER,
                    )
                    // API 33 and later ask for four profiles (A2DP, HEADSET, HEARING_AID and
                    // LE_AUDIO); API 28 to 32 ask for three and older versions for two.
                    val requestedProfiles = mutableListOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) requestedProfiles.add(BluetoothProfile.HEARING_AID)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestedProfiles.add(BluetoothProfile.LE_AUDIO)
                    profiles.addAll(requestedProfiles)
                    val listener = KnownDevicesProfileListener(
                        finished,
                        proxies,
                        stopped,
                        profiles,
                        adapter,
                        devices,
                        connected,
                        batteryLevels,
                        result,
                        scan,
                    )
                    // A profile whose proxy request returns false or throws is dropped from the
                    // awaited set and clears stopped. For example, if LE_AUDIO is refused on API
                    // 33, profiles holds three entries for the listener to wait on.
                    for (profile in requestedProfiles) {
                        val requested = try {
                            adapter.getProfileProxy(activity, listener, profile)
                        } catch (e: Exception) {
                            false
                        }
                        if (!requested) {
                            profiles.remove(profile)
                            stopped.element = false
                        }
                    }
                    // With nothing left to await, the listing is finished at once rather than
                    // waiting for a listener callback.
                    if (profiles.isEmpty()) {
                        SharedCallback.finish(
                            finished,
                            devices,
                            result,
                            stopped,
                            proxies,
                            adapter,
                            connected,
                            batteryLevels,
                        )
                    }
                    val timeout = KnownDevicesTimeout(
                        finished,
                        stopped,
                        devices,
                        result,
                        proxies,
                        scan,
                        adapter,
                        connected,
                        batteryLevels,
                    )
                    // The timeout shares finished with the listener and finish, and runs on a new
                    // main-looper handler.
                    handler.postDelayed(timeout, 1_800L)
                } catch (e: SecurityException) {
                    // A permission revoked mid-listing closes any proxies already obtained and
                    // reports permission_required, but only if the result has not been answered
                    // yet.
                    if (!finished.element) {
                        finished.element = true
                        SharedCallback.closeProxies(proxies, adapter)
                        SharedCallback.reportStatus(result, "permission_required")
                    }
                } catch (e: Exception) {
                    // Any other failure hands what was gathered so far to SharedCallback.finish,
                    // with stopped cleared.
                    if (!finished.element) {
                        stopped.element = false
                        SharedCallback.finish(
                            finished,
                            devices,
                            result,
                            stopped,
                            proxies,
                            adapter,
                            connected,
                            batteryLevels,
                        )
                    }
                }
            }

            "disconnectGatt" -> {
                // The locator is passed on even when absent, and the call always succeeds with
                // null.
                gattController.disconnectDevice(call.argument<String>("locator"))
                result.success(null)
            }

            "gattRead" -> gattController.transfer(call, result, null)

            "gattWrite" -> {
                // Decoding uses NO_WRAP. For example, AQI= becomes the two bytes 01 02, while
                // malformed input is answered with an error before transfer runs.
                val value = call.argument<String>("valueBase64") ?: ""
                val bytes = try {
                    Base64.decode(value, Base64.NO_WRAP)
                } catch (e: IllegalArgumentException) {
                    result.error("TOOL_EXECUTION_FAILED", "设备指令格式无效", null)
                    return true
                }
                // gattRead calls the same transfer with null in place of the bytes.
                gattController.transfer(call, result, bytes)
            }

            "readStandardBluetooth" -> {
                val reader = standardReadRegistry
                val readerActivity: Activity = reader.activity
                val requests = reader.requests
                val locator = call.argument<String>("locator") ?: ""
                val requestId = call.argument<String>("requestId") ?: ""
                val operation = call.argument<String>("operation") ?: "inspect"
                // checkBluetoothAddress accepts only the upper-case colon form, such as
                // 00:11:22:AA:BB:CC, so lower-case addresses are rejected. operation defaults to
                // inspect and must be one of three names.
                if (!BluetoothAdapter.checkBluetoothAddress(locator) ||
                    !setOf("inspect", "battery", "heart_rate").contains(operation)
                ) {
                    result.error("INVALID_ARGUMENT", "设备读取参数无效", null)
                    return true
                }
                // Only one read runs per device address: a second read for the same locator is
                // refused while the first entry remains in requests.
                if (requests.containsKey(locator)) {
                    result.error("DEVICE_BUSY", "设备正在读取，请稍后重试", null)
                    return true
                }
                val manager = readerActivity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val gattRef = Ref.ObjectRef<BluetoothGatt?>()
                val settled = Ref.BooleanRef()
                val timeoutRef = Ref.ObjectRef<Runnable?>()
                val callback = StandardReadGattCallback(settled, timeoutRef, reader, locator, gattRef, result, operation)
                val cancel = StandardReadCancel(settled, timeoutRef, reader, locator, gattRef, result)
                // The entry is stored before connecting, so cancelStandardBluetooth and release
                // can reach this read at every later step, including the early finishes below.
                requests[locator] = requestId to cancel
                try {
                    val adapter = manager.adapter
                    if (adapter == null || !adapter.isEnabled) {
                        CaptureHandle.finish(settled, timeoutRef, reader, locator, gattRef, result, message = "请先开启蓝牙")
                        return true
                    }
                    // gattRef must be filled before the timeout is posted, because the callback,
                    // the cancel action and the timeout all hold the same ref.
                    gattRef.element = manager.adapter.getRemoteDevice(locator)
                        .connectGatt(readerActivity, false, callback, BluetoothDevice.TRANSPORT_LE)
                    if (gattRef.element == null) {
                        CaptureHandle.finish(
                            settled,
                            timeoutRef,
                            reader,
                            locator,
                            gattRef,
                            result,
                            message = "设备连接未能开始，请重试",
                        )
                        return true
                    }
                    // The timeout is stored in timeoutRef before it is posted, so every helper
                    // holding timeoutRef sees it by the time it can fire.
                    val timeout = StandardReadTimeout(settled, timeoutRef, reader, locator, gattRef, result)
                    timeoutRef.element = timeout
                    reader.handler.postDelayed(timeout, STANDARD_READ_TIMEOUT_MS)
                } catch (e: SecurityException) {
                    // Security and other exceptions both end in finish with a message for the
                    // user, so no exception leaves this branch.
                    CaptureHandle.finish(
                        settled,
                        timeoutRef,
                        reader,
                        locator,
                        gattRef,
                        result,
                        message = "请先允许附近设备权限",
                    )
                } catch (e: Exception) {
                    CaptureHandle.finish(
                        settled,
                        timeoutRef,
                        reader,
                        locator,
                        gattRef,
                        result,
                        message = "设备读取未能开始，请重试",
                    )
                }
            }

            "cancelStandardBluetooth" -> {
                val locator = call.argument<String>("locator") ?: ""
                val requestId = call.argument<String>("requestId") ?: ""
                // The cancel runs only when requestId matches the stored one, so a stale id cannot
                // stop a newer read of the same device. The call succeeds with null either way.
                standardReadRegistry.requests[locator]
                    ?.takeIf { it.first == requestId }
                    ?.second
                    ?.invoke()
                result.success(null)
            }

            "browserSearch" -> {
                val bridge = browserBridge
                val query = call.argument<String>("query")?.trim() ?: ""
                val callId = call.argument<String>("callId")?.trim() ?: ""
                if (query.isEmpty() || callId.isEmpty()) {
                    result.error("INVALID_ARGUMENT", "搜索词不能为空", null)
                    return true
                }
                // Queries longer than 500 characters are cut to their first 500 before each engine
                // builds its URL.
                val limitedQuery = query.take(500)
                // One target is built per engine in SearchEngines.all order. The session records
                // the first engine's id as attempted and loads the target at session.index.
                val targets = SearchEngines.all.map { engine ->
                    SearchTarget(engine, engine.buildUrl(limitedQuery))
                }
                val session = SearchSession(0)
                session.targets = targets
                session.attemptedIds = mutableListOf(targets.first().engine.id)
                bridge.loadPage(callId, targets[session.index].url, result, session)
            }

            "browserReadPage" -> {
                val bridge = browserBridge
                val url = call.argument<String>("url")?.trim() ?: ""
                val callId = call.argument<String>("callId")?.trim() ?: ""
                if (url.isEmpty() || callId.isEmpty()) {
                    result.error("INVALID_ARGUMENT", "网页地址不能为空", null)
                    return true
                }
                // Passing null instead of a session separates a plain page read from a search over
                // engines.
                bridge.loadPage(callId, url, result, null)
            }

            "cancelBrowserCall" -> {
                val bridge = browserBridge
                val callId = call.argument<String>("callId")?.trim() ?: ""
                // Cancellation runs on the bridge's handler and is given the result to answer
                // there.
                bridge.handler.post(DispatchRunnable(bridge, callId, result, 15))
            }

            "getBluetoothMediaTarget" -> try {
                val router = activity.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
                // Bonded devices are matched to the selected live-audio route by name only.
                val selected = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
                val adapter = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                val bonded = adapter?.bondedDevices ?: emptySet()
                val targets = bonded.filter { it.name == selected.name.toString() }
                // An address is taken only for a Bluetooth route with exactly one bonded name
                // match; two bonded devices with the same name give null and confirmed false.
                val address =
                    if (selected.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_BLUETOOTH && targets.size == 1) {
                        targets.single().address
                    } else {
                        null
                    }
                // The fingerprint is the SHA-256 of the address's UTF-8 bytes as lower-case hex,
                // always 64 characters.
                val fingerprint = address?.let {
                    MessageDigest.getInstance("SHA-256").digest(it.toByteArray(Charsets.UTF_8))
                        .joinToString("") { b -> "%02x".format(b) }
                }
                result.success(
                    mapOf(
                        "fingerprint" to fingerprint,
                        "confirmed" to (fingerprint != null),
                    ),
                )
            } catch (e: Exception) {
                // Any exception reports only confirmed false and leaves out the fingerprint key.
                result.success(mapOf("confirmed" to false))
            }

            "getNetworkAvailability" -> {
                // Null when there is no connectivity service or the active network is not validated
                val available = runCatching {
                    // Yields false when there is no active network, and true only with both
                    // INTERNET and VALIDATED. An exception inside runCatching also gives null.
                    val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    if (manager != null) {
                        val network = manager.activeNetwork
                        if (network == null) {
                            false
                        } else {
                            val capabilities = manager.getNetworkCapabilities(network)
                            if (capabilities != null &&
                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            ) {
                                true
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                }.getOrNull()
                result.success(available)
            }

            "getHealthSourceSupport" -> {
                val packageName = call.argument<String>("packageName") ?: ""
                // An app that requests any permission starting with
                // android.permission.health.WRITE_ counts as supported. An unknown package throws
                // NameNotFoundException, which getOrDefault turns into false.
                val supported = runCatching {
                    val requested = activity.packageManager
                        .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                        .requestedPermissions ?: emptyArray()
                    requested.any { it.startsWith("android.permission.health.WRITE_") }
                }.getOrDefault(false)
                result.success(supported)
            }

            else -> return false
        }
        // Every handled branch falls through to true, including those that answer later from
        // callbacks.
        return true
    }

    /** ServiceHolder hands on the methods it does not know; false leaves them not implemented. */
    fun handle(call: MethodCall, result: MethodChannel.Result): Boolean = onMethodCall(call, result)

    /**
     * Pairing results are checked first. Otherwise only SCREEN_CAPTURE_REQUEST_CODE is handled,
     * and any other code returns false for other listeners.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val client = gattController
        if (requestCode != PAIRING_REQUEST_CODE) {
            val router = screenCaptureRouter
            if (requestCode != SCREEN_CAPTURE_REQUEST_CODE) return false
            val pending = router.pendingResult
            val sessionId = router.sessionId
            // The router's pending result and session id are cleared before use, so a repeated
            // result for the same code finds nothing and returns true without answering.
            router.pendingResult = null
            router.sessionId = null
            if (pending == null) return true
            // Capture starts only with RESULT_OK, returned data and a non-blank session id. The
            // consent data, session id and control revision go to the foreground capture service
            // and the caller gets true; any other outcome answers false.
            if (resultCode == Activity.RESULT_OK && data != null && sessionId != null && !sessionId.isBlank()) {
                val context: Context = router.activity
                val intent = Intent(context, TogetherPlayCaptureService::class.java)
                    .setAction("com.quatetra.azruiyoi.togetherplay.START_CAPTURE")
                    .putExtra("result_code", resultCode)
                    .putExtra("result_data", data)
                    .putExtra("session_id", sessionId)
                    .putExtra("control_revision", router.controlRevision)
                context.startForegroundService(intent)
                pending.success(true)
                return true
            }
            pending.success(false)
            return true
        }
        // The association result is true only for RESULT_OK, and it is cleared so a new
        // association request can start.
        client.pendingAssociation?.success(resultCode == Activity.RESULT_OK)
        client.pendingAssociation = null
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ): Boolean {
        // An empty grantResults array, as when the request is interrupted, answers false, as does
        // any single denial.
        if (requestCode != PERMISSION_REQUEST_CODE) return false
        pendingPermissionResult?.success(
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED },
        )
        pendingPermissionResult = null
        return true
    }

    companion object {
        /**
         * Distinct request codes let the two listener methods tell their own results apart.
         */
        private const val PERMISSION_REQUEST_CODE = 4204
        private const val PAIRING_REQUEST_CODE = 4205
        private const val SCREEN_CAPTURE_REQUEST_CODE = 8601
        /**
         * Standard reads get 12 seconds, the same span as the gattSubscribe timeout.
         */
        private const val STANDARD_READ_TIMEOUT_MS = 12_000L
    }
}
