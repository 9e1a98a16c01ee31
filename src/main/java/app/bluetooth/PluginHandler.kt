/*
 * Packs several unrelated roles into one class: each constructor sets a kind code and fills five
 * untyped slots, primary through quinary, and every method casts those slots back to the types its
 * kind stored. Kind 2 picks secure-storage algorithms and builds ciphers, and kinds 0 and 1 are
 * callbacks for storage migrations. Kind 3 is a timed subtitle whose cues come from a region tree,
 * kind 4 a browser bridge that checks hosts and schedules page loads, and kind 5 reads Health
 * Connect permissions and summaries. Kind 6 builds a DefaultScheduler and kind 7 serves the
 * audio-service method channel. A method used on the wrong kind fails at its first cast, and the
 * companion holds static time, JSON and address helpers.
 */
package app.bluetooth

import B4.a_2
import B4.j_2
import B4.k_2
import B4.p_2
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.health.connect.HealthConnectManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContract
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import app.automation.ActiveBrowserCall
import app.automation.CompletionTask
import app.automation.DelayState
import app.automation.HostCheckCallback
import app.bridge2.BackgroundTask
import app.channel.TaskRunnable
import app.monitor.HealthSourceSnapshot
import app.monitor.ServiceException
import app.pages.PageStore
import com.quatetra.azruiyoi.MainActivity
import com.ryanheise.audioservice.AudioProcessingState
import com.ryanheise.audioservice.AudioService
import com.ryanheise.audioservice.AudioServicePlugin
import com.ryanheise.audioservice.CustomMediaAction
import com.ryanheise.audioservice.MediaControl
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import javax.inject.Provider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import androidx.health.connect.client.permission.HealthPermission

class PluginHandler : p_2, H1.d_2, Factory<Any>, MethodChannel.MethodCallHandler {
    // Role of this instance; every constructor sets its own value.
    @JvmField
    val kind: Int

    /**
     * First slot: secure storage (kinds 0, 1), algorithm options (2), image map (3), host-allowed
     * cache (4), read permissions (5), guard provider (6) or the queue of pending outgoing calls
     * (7).
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot: encrypted preferences (0), cipher (1), saved key algorithm (2), region tree
     * (3), activity (4), application context (5), executor provider (6) or the binary messenger
     * (7).
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot: preferences (0, 1), saved storage algorithm (2), sorted event times (3),
     * main-thread handler (4), pending permission result (5), registry provider (6) or the method
     * channel (7).
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Fourth slot: legacy preferences (0), values to re-encrypt (1), chosen key algorithm (2),
     * read-only global styles (3), thread pool (4), requested permissions (5), scheduler provider
     * (6) or the lazily built AudioTrack (7).
     */
    @JvmField
    var quaternary: Any? = null

    /**
     * Fifth slot: callback (0, 1), chosen storage algorithm (2), region map (3), active calls by
     * id (4), permission contract (5), store provider (6) or the main-thread handler (7).
     */
    @JvmField
    var quinary: Any? = null

    /**
     * Kind 8 fills no slot, so every method that casts a slot fails on an instance built here.
     */
    constructor() {
        kind = 8
    }

    /**
     * Kind 2: secondary and tertiary get the algorithm pair saved in preferences, and quaternary
     * and quinary get the requested pair, which is the one new data is written with. The helper
     * methods below compare and persist these two pairs.
     */
    constructor(preferences: D2.c_2, keyAlgorithmName: String, storageAlgorithmName: String, options: k_2) {
        kind = 2
        val legacyPreferences = preferences.m as SharedPreferences
        this.primary = options
        val currentPreferences = preferences.l as SharedPreferences
        // Each saved name is read from the current preferences first and from the legacy
        // preferences only when the current file has none.
        var savedKeyAlgorithm = currentPreferences.getString("FlutterSecureSAlgorithmKey", null)
        if (savedKeyAlgorithm == null) {
            savedKeyAlgorithm = legacyPreferences.getString("FlutterSecureSAlgorithmKey", null)
        }
        var savedStorageAlgorithm = currentPreferences.getString("FlutterSecureSAlgorithmStorage", null)
        if (savedStorageAlgorithm == null) {
            savedStorageAlgorithm = legacyPreferences.getString("FlutterSecureSAlgorithmStorage", null)
        }
        var storageAlgorithm = C4.f_2.AES_GCM_NoPadding
        var keyAlgorithm = C4.b_2.AES_GCM_NoPadding
        val defaultStorageAlgorithm = C4.f_2.AES_CBC_PKCS7Padding
        val defaultKeyAlgorithm = C4.b_2.RSA_ECB_PKCS1Padding
        // A saved pair is used only when both names exist. If either is missing, both fall back to
        // the RSA_ECB_PKCS1Padding and AES_CBC_PKCS7Padding defaults.
        if (savedKeyAlgorithm != null && savedStorageAlgorithm != null) {
            // The stored name AES_GCM_NoPadding_BIOMETRIC is mapped to the AES_GCM_NoPadding
            // constant instead of going through valueOf. Any other name goes to valueOf, which
            // throws IllegalArgumentException when no constant has that name.
            this.secondary = if ("AES_GCM_NoPadding_BIOMETRIC" == savedKeyAlgorithm) keyAlgorithm else C4.b_2.valueOf(savedKeyAlgorithm)
            this.tertiary = if ("AES_GCM_NoPadding_BIOMETRIC" == savedStorageAlgorithm) storageAlgorithm else C4.f_2.valueOf(savedStorageAlgorithm)
        } else {
            this.secondary = defaultKeyAlgorithm
            this.tertiary = defaultStorageAlgorithm
        }
        // The requested names get the same mapping. AES_GCM_NoPadding is the starting value, so
        // the biometric name keeps it.
        if ("AES_GCM_NoPadding_BIOMETRIC" != storageAlgorithmName) {
            storageAlgorithm = C4.f_2.valueOf(storageAlgorithmName)
        }
        val sdkVersion = Build.VERSION.SDK_INT
        // Fall back to the defaults when the requested algorithms need a newer API level.
        this.quinary = if (storageAlgorithm.l <= sdkVersion) storageAlgorithm else defaultStorageAlgorithm
        if ("AES_GCM_NoPadding_BIOMETRIC" != keyAlgorithmName) {
            keyAlgorithm = C4.b_2.valueOf(keyAlgorithmName)
        }
        // The key algorithm is checked the same way as the storage algorithm. For example, when
        // its l value is greater than SDK_INT, the RSA default is used instead.
        this.quaternary = if (keyAlgorithm.l <= sdkVersion) keyAlgorithm else defaultKeyAlgorithm
        // The chosen names are written only when no complete saved pair existed and options.f is
        // false. A saved pair that already exists is not overwritten here; saveAlgorithms does
        // that.
        if ((savedKeyAlgorithm == null || savedStorageAlgorithm == null) && !options.f) {
            val editor = currentPreferences.edit()
            saveAlgorithms(editor)
            editor.apply()
        }
    }

    /**
     * Kind 5: Health Connect access through the provider package named here. The four record read
     * permissions are the foreground set, and requestedPermissions starts empty.
     */
    constructor(context: Context) {
        kind = 5
        this.secondary = context.applicationContext
        this.quaternary = emptySet<Any>()
        this.quinary = PermissionController.createRequestPermissionResultContract("com.google.android.apps.healthdata")
        this.primary = setOf(
            HealthPermission.getReadPermission(StepsRecord::class),
            HealthPermission.getReadPermission(HeartRateRecord::class),
            HealthPermission.getReadPermission(SleepSessionRecord::class),
            HealthPermission.getReadPermission(ExerciseSessionRecord::class)
        )
    }

    /**
     * Kind 6 only keeps the providers; get() reads them each time it is called.
     */
    constructor(
        executorProvider: Provider<*>,
        registryProvider: Provider<*>,
        schedulerProvider: android.support.v4.media.session.t_2,
        storeProvider: Provider<*>,
        guardProvider: Provider<*>
    ) {
        kind = 6
        this.secondary = executorProvider
        this.tertiary = registryProvider
        this.quaternary = schedulerProvider
        this.quinary = storeProvider
        this.primary = guardProvider
    }

    /**
     * Kind 4: the lateinit handler and activeCalls properties refer to the same objects as
     * tertiary and quinary, so both access paths see the same state.
     */
    constructor(activity: MainActivity) {
        kind = 4
        this.secondary = activity
        this.tertiary = Handler(Looper.getMainLooper())
        this.quaternary = Executors.newCachedThreadPool()
        this.quinary = ConcurrentHashMap<String, ActiveBrowserCall>()
        this.primary = ConcurrentHashMap<String, Boolean>()
        this.activity = activity
        this.handler = this.tertiary as Handler
        this.activeCalls = this.quinary as ConcurrentHashMap<String, ActiveBrowserCall>
    }

    /**
     * Kind 3: styles are wrapped read-only, while the region and image maps are kept as given and
     * read by f().
     */
    constructor(root: N1.c_2, globalStyles: HashMap<*, *>, regionMap: HashMap<*, *>, imageMap: HashMap<*, *>) {
        kind = 3
        this.secondary = root
        this.quinary = regionMap
        this.primary = imageMap
        this.quaternary = Collections.unmodifiableMap(globalStyles)
        // A TreeSet keeps the times sorted and removes duplicates, so tertiary is strictly
        // ascending, which the binary search in a() needs.
        val eventTimes = TreeSet<Long>()
        root.d(eventTimes, false)
        this.tertiary = eventTimes.toLongArray()
    }

    /**
     * Kind 0: callback for moving data from encrypted preferences into the custom-cipher
     * preferences.
     */
    constructor(
        secureStorage: j_2,
        encryptedPreferences: D4.b_2,
        preferences: SharedPreferences,
        legacyPreferences: D2.c_2,
        callback: android.support.v4.media.session.t_2
    ) {
        kind = 0
        this.primary = secureStorage
        this.secondary = encryptedPreferences
        this.tertiary = preferences
        this.quaternary = legacyPreferences
        this.quinary = callback
    }

    /**
     * Registers this object as the channel's method handler. primary holds outgoing calls queued
     * until AudioServicePlugin.flutterReady is set.
     */
    constructor(messenger: BinaryMessenger) {
        kind = 7
        this.quinary = Handler(Looper.getMainLooper())
        this.primary = LinkedList<Triple<String, HashMap<*, *>, MethodChannel.Result?>>()
        this.secondary = messenger
        val channel = MethodChannel(messenger, "com.ryanheise.audio_service.handler.methods")
        this.tertiary = channel
        channel.setMethodCallHandler(this)
    }

    /**
     * Kind 1: callback run after biometric authentication to re-encrypt the values map with a
     * biometric cipher.
     */
    constructor(
        secureStorage: j_2,
        cipher: Cipher,
        values: HashMap<*, *>,
        preferences: SharedPreferences,
        callback: D2.i_2
    ) {
        kind = 1
        this.primary = secureStorage
        this.secondary = cipher
        this.quaternary = values
        this.tertiary = preferences
        this.quinary = callback
    }

    /**
     * Success callback. Kind 0 finishes the storage migration; every other kind runs the biometric
     * re-encryption branch.
     */
    override fun c(result: Any?) {
        when (this.kind) {
            0 -> {
                val callback = this.quinary as android.support.v4.media.session.t_2
                val preferences = this.tertiary as SharedPreferences
                val encryptedPreferences = this.secondary as D4.b_2
                val secureStorage = this.primary as j_2
                // Kind 0 calls callback.c(null) on both success and failure, so a failed migration
                // still completes. On failure storage simply stays on the encrypted preferences.
                try {
                    secureStorage.s(encryptedPreferences, preferences, secureStorage.d)
                    // The storage switch happens only after s() has returned without an exception,
                    // and the legacy cleanup j_2.y runs after that.
                    secureStorage.c = preferences
                    Log.i("FlutterSecureStorage", "Migration completed successfully. Now using custom cipher storage.")
                    j_2.y(this.quaternary as D2.c_2)
                    callback.c(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Migration failed. Falling back to EncryptedSharedPreferences.", e)
                    secureStorage.c = encryptedPreferences
                    callback.c(null)
                }
            }
            else -> {
                a_2.y(result)
                val callback = this.quinary as D2.i_2
                val secureStorage = this.primary as j_2
                try {
                    Log.d("FlutterSecureStorage", "Step 5/6: Initializing current biometric cipher...")
                    // The biometric cipher comes from the cipher that was just authenticated
                    // (secondary). It is installed as secureStorage.d only after every value has
                    // been written with it.
                    val biometricCipher = secureStorage.e.createEncryptionCipher(secureStorage.b, this.secondary as Cipher)
                    Log.d("FlutterSecureStorage", "Step 6/6: Encrypting all data with current biometric cipher...")
                    j_2.e(this.quaternary as HashMap<*, *>, this.tertiary as SharedPreferences, biometricCipher)
                    secureStorage.d = biometricCipher
                    Log.i("FlutterSecureStorage", "Non-biometric→Biometric migration completed! Data now requires biometric authentication.")
                    callback.c(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after authentication", e)
                    // Unlike kind 0, a failure here is passed to the callback as an error instead
                    // of completing normally.
                    callback.s(e)
                }
            }
        }
    }

    /**
     * Failure callback. Kind 0 falls back to the encrypted preferences and still completes with
     * null; other kinds wrap the cause in a cancellation error.
     */
    override fun s(cause: Exception) {
        when (this.kind) {
            0 -> {
                Log.e("FlutterSecureStorage", "Cipher initialization failed during migration. Using EncryptedSharedPreferences.", cause)
                (this.primary as j_2).c = this.secondary as D4.b_2
                (this.quinary as android.support.v4.media.session.t_2).c(null)
            }
            else -> {
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", cause)
                (this.quinary as D2.i_2).s(Exception("Migration cancelled: Biometric authentication failed", cause))
            }
        }
    }

    /**
     * Decides whether a host may be loaded and caches the answer under the lowercased host. Cached
     * answers are used unless forceRefresh is true. The DNS lookup blocks, so callers must run it
     * off the main thread.
     */
    fun isHostAllowed(host: String, forceRefresh: Boolean): Boolean {
        val cache = this.primary as ConcurrentHashMap<String, Boolean>
        val key = host.lowercase(Locale.ROOT)
        if (!forceRefresh) {
            val cached = cache[key]
            if (cached != null) {
                return cached
            }
        }
        // Local names fail before any lookup and are not cached. For example, "localhost",
        // "printer.local" and "intranet" (no dot) all return false.
        if (host.equals("localhost", ignoreCase = true) ||
            host.endsWith(".localhost") ||
            host.endsWith(".local") ||
            host.indexOf('.') < 0
        ) {
            return false
        }
        // Every resolved address has to be public; lookup failures count as not allowed.
        val allowed = runCatching {
            val addresses = InetAddress.getAllByName(host)
            addresses.isNotEmpty() && addresses.all { isPublicAddress(it) }
        }.getOrDefault(false)
        cache[key] = allowed
        return allowed
    }

    /**
     * Resolves the key cipher for the chosen key algorithm (quaternary) using the kind-2 options.
     */
    fun resolveEncryptedCipher(context: Context): C4.a_2 =
        (this.quaternary as C4.b_2).k.d(context, this.primary as k_2)

    /**
     * Builds the storage cipher for the chosen pair, quaternary for the key and quinary for
     * storage.
     */
    fun createEncryptionCipher(context: Context, cipher: Cipher?): C4.e_2 =
        createCipher(context, (this.quaternary as C4.b_2).k.d(context, this.primary as k_2), cipher, this.quinary as C4.f_2)

    /**
     * Same as resolveEncryptedCipher, but for the saved key algorithm (secondary), so data written
     * under the old settings can still be read.
     */
    fun resolveLegacyCipher(context: Context): C4.a_2 =
        (this.secondary as C4.b_2).k.d(context, this.primary as k_2)

    /**
     * Builds the storage cipher for the saved pair, secondary and tertiary.
     */
    fun createLegacyCipher(context: Context, cipher: Cipher?): C4.e_2 =
        createCipher(context, (this.secondary as C4.b_2).k.d(context, this.primary as k_2), cipher, this.tertiary as C4.f_2)

    /**
     * Returns the index of the first event time strictly after timeUs, or -1 when there is none.
     * For example, with times [0, 1000, 5000], timeUs 1000 gives 2 and timeUs 5000 gives -1.
     */
    override fun a(timeUs: Long): Int {
        val timestamps = this.tertiary as LongArray
        val index = androidx.media3.common.util.Util.binarySearchCeil(timestamps, timeUs, false, false)
        return if (index < timestamps.size) index else -1
    }

    /**
     * No bounds check; the index must be below i().
     */
    override fun b(index: Int): Long = (this.tertiary as LongArray)[index]

    override fun i(): Int = (this.tertiary as LongArray).size

    /**
     * Builds the cues active at timeUs from the region tree. Image regions become bitmap cues;
     * text regions become text cues with their whitespace normalised and their region's layout
     * copied onto them.
     */
    override fun f(timeUs: Long): List<Any?> {
        val root = this.secondary as N1.c_2
        val globalStyles = this.quaternary as Map<*, *>
        val regionMap = this.quinary as HashMap<*, *>
        val imageMap = this.primary as HashMap<*, *>
        val regionImageOutputs = ArrayList<Pair<String, String>>()
        // Collects (region id, image id) pairs for timeUs. The image id is then looked up in
        // imageMap.
        root.g(timeUs, root.h, regionImageOutputs)
        val regionTextOutputs = TreeMap<String, L0.a_2>()
        root.i(timeUs, false, root.h, regionTextOutputs)
        root.h(timeUs, globalStyles, regionMap, root.h, regionTextOutputs)
        val cues = ArrayList<Any?>()
        for (regionImagePair in regionImageOutputs) {
            // An image id missing from imageMap is skipped, so no cue is made for it. A found
            // image is Base64-decoded into a bitmap.
            val encodedBitmapData = imageMap[regionImagePair.second] as String? ?: continue
            val bitmapData = Base64.decode(encodedBitmapData, 0)
            val bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.size)
            // The region id must exist in regionMap; a missing one fails at this cast.
            val region = regionMap[regionImagePair.first] as N1.f_2
            cues.add(
                L0.b_2(
                    null, null, null, bitmap, region.c, 0, region.e, region.b, 0, Int.MIN_VALUE, -3.4028235E38f,
                    region.f, region.g, false, -16777216, region.j, 0.0f, 0
                )
            )
        }
        // regionTextOutputs is a TreeMap, so text cues are added in region-id order, after all
        // image cues.
        for ((regionId, cueBuilder) in regionTextOutputs) {
            val region = regionMap[regionId] as N1.f_2
            val text = cueBuilder.a as SpannableStringBuilder
            // Text covered by N1.a_2 spans is cut out, so it never reaches the cue.
            for (span in text.getSpans(0, text.length, N1.a_2::class.java)) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "")
            }
            // Collapse runs of spaces into one.
            var index = 0
            while (index < text.length) {
                if (text[index] == ' ') {
                    val runStart = index + 1
                    var runEnd = runStart
                    while (runEnd < text.length && text[runEnd] == ' ') {
                        runEnd++
                    }
                    val extraSpaces = runEnd - runStart
                    if (extraSpaces > 0) {
                        // Keeps the first space of each run and deletes the rest. The index is
                        // then past the run.
                        text.delete(index, index + extraSpaces)
                    }
                }
                index++
            }
            if (text.length > 0 && text[0] == ' ') {
                text.delete(0, 1)
            }
            index = 0
            while (index < text.length - 1) {
                if (text[index] == '\n' && text[index + 1] == ' ') {
                    text.delete(index + 1, index + 2)
                }
                index++
            }
            if (text.length > 0 && text[text.length - 1] == ' ') {
                text.delete(text.length - 1, text.length)
            }
            index = 0
            while (index < text.length - 1) {
                if (text[index] == ' ' && text[index + 1] == '\n') {
                    text.delete(index, index + 1)
                }
                index++
            }
            if (text.length > 0 && text[text.length - 1] == '\n') {
                text.delete(text.length - 1, text.length)
            }
            // Copies the region's position and size fields onto the builder before the cue is
            // built.
            cueBuilder.e = region.c
            cueBuilder.f = region.d
            cueBuilder.g = region.e
            cueBuilder.h = region.b
            cueBuilder.l = region.f
            cueBuilder.k = region.i
            cueBuilder.j = region.h
            cueBuilder.p = region.j
            cues.add(cueBuilder.a())
        }
        return cues
    }

    /**
     * Builds a new DefaultScheduler from fresh provider values on every call.
     */
    override fun get(): Any {
        // Each provider is queried on every call, so every scheduler gets the current values.
        val executor = (this.secondary as Provider<*>).get() as Executor
        val registry = (this.tertiary as Provider<*>).get() as BackendRegistry
        val scheduler = (this.quaternary as android.support.v4.media.session.t_2).get() as WorkScheduler
        val store = (this.quinary as Provider<*>).get() as EventStore
        val guard = (this.primary as Provider<*>).get() as SynchronizationGuard
        return DefaultScheduler(executor, registry, scheduler, store, guard)
    }

    /**
     * Kind 7 handler for calls coming from the Dart side. Any exception, including a missing or
     * mistyped argument, is reported back through result.error with its message.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            val args = call.arguments as Map<String, Any?>?
            when (call.method) {
                "setMediaItem" -> {
                    // Each call starts a new single-thread executor to run MediaItemTask; mode 0
                    // is for one item and mode 1 is for the queue.
                    Executors.newSingleThreadExecutor().execute(MediaItemTask(this, args, result, 0))
                }
                "setQueue" -> {
                    Executors.newSingleThreadExecutor().execute(MediaItemTask(this, args, result, 1))
                }
                "setState" -> {
                    // args must be non-null; the processing state is the AudioProcessingState
                    // constant at the given ordinal.
                    args!!.let {
                        val state = it["state"] as Map<String, Any?>
                        val processingState = AudioProcessingState.values()[state["processingState"] as Int]
                        val playing = state["playing"] as Boolean
                        val controls = state["controls"] as List<Map<String, Any?>>
                        val androidCompactActionIndices = state["androidCompactActionIndices"] as List<Int>?
                        val systemActions = state["systemActions"] as List<Int>
                        val updatePosition = AudioServicePlugin.getLong(state["updatePosition"])
                        val bufferedPosition = AudioServicePlugin.getLong(state["bufferedPosition"])
                        val speed = (state["speed"] as Double).toFloat()
                        // When updateTime is missing, the current wall-clock time is used in its
                        // place.
                        val updateTime = if (state["updateTime"] == null) System.currentTimeMillis() else AudioServicePlugin.getLong(state["updateTime"])
                        val errorCode = state["errorCode"] as Int?
                        val errorMessage = state["errorMessage"] as String?
                        val repeatMode = state["repeatMode"] as Int
                        val shuffleMode = state["shuffleMode"] as Int
                        val queueIndex = AudioServicePlugin.getLong(state["queueIndex"])
                        val captioningEnabled = state["captioningEnabled"] as Boolean
                        // Times are passed relative to AudioServicePlugin.bootTime. For example, if bootTime is 1000 and
                        // updateTime is 5000, the service gets 4000.
                        val updateTime2 = updateTime - AudioServicePlugin.bootTime
                        val arrayList = ArrayList<Any?>()
                        // actions is a bit mask: each control's action n and each system action n
                        // sets bit 1 shl n. For example, control actions 0 and 3 give 1 or 8 = 9.
                        var actions = 0L
                        controls.iterator().forEachRemaining { control ->
                            val icon = control["androidIcon"] as String?
                            val label = control["label"] as String?
                            val action = (1 shl (control["action"] as Int)).toLong()
                            actions = actions or action
                            val customAction = control["customAction"] as Map<String, Any?>?
                            val pigeonCustomAction = customAction?.let { map ->
                                CustomMediaAction(
                                    map["name"] as String?,
                                    map["extras"] as Map<String, Any?>?
                                )
                            }
                            arrayList.add(MediaControl(icon, label, action, pigeonCustomAction))
                        }
                        systemActions.iterator().forEachRemaining { systemAction ->
                            actions = actions or (1 shl systemAction).toLong()
                        }
                        // At most the first three compact indices are kept. For example, [0, 2, 4,
                        // 5] becomes [0, 2, 4].
                        var compactActionIndices: IntArray? = null
                        if (androidCompactActionIndices != null) {
                            val size = Math.min(3, androidCompactActionIndices.size)
                            val indices = IntArray(size)
                            Arrays.setAll(indices) { position -> androidCompactActionIndices[position] }
                            compactActionIndices = indices
                        }
                        AudioService.instance.setState(
                            arrayList,
                            actions,
                            compactActionIndices,
                            processingState,
                            playing,
                            updatePosition,
                            bufferedPosition,
                            speed,
                            updateTime2,
                            errorCode,
                            errorMessage,
                            repeatMode,
                            shuffleMode,
                            captioningEnabled,
                            queueIndex
                        )
                    }
                    result.success(null)
                }
                "setAndroidPlaybackInfo" -> {
                    // Volume control type, max volume and volume may be null; playbackType is
                    // required.
                    val playbackInfoMap = args!!["playbackInfo"] as Map<String, Any?>
                    val playbackType = playbackInfoMap["playbackType"] as Int
                    AudioService.instance.setPlaybackInfo(
                        playbackType,
                        playbackInfoMap["volumeControlType"] as Int?,
                        playbackInfoMap["maxVolume"] as Int?,
                        playbackInfoMap["volume"] as Int?
                    )
                    result.success(null)
                }
                "notifyChildrenChanged" -> {
                    val parentMediaId = args!!["parentMediaId"] as String?
                    val options = args["options"] as Map<String, Any?>?
                    AudioService.instance.notifyChildrenChanged(parentMediaId, AudioServicePlugin.mapToBundle(options))
                    result.success(null)
                }
                "androidForceEnableMediaButtons" -> {
                    // The AudioTrack is built only once and kept in quaternary. Later calls reuse
                    // it.
                    var audioTrack = this.quaternary as AudioTrack?
                    if (audioTrack == null) {
                        val buffer = ByteArray(0x800)
                        val audioTrack2 = AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            0xac44,
                            2,
                            AudioFormat.ENCODING_PCM_8BIT,
                            0x800,
                            AudioTrack.MODE_STATIC
                        )
                        this.quaternary = audioTrack2
                        // The zero-filled buffer is the same size as the buffer size given to the
                        // track, and is written once in static mode.
                        audioTrack2.write(buffer, 0, buffer.size)
                        audioTrack = audioTrack2
                    }
                    // reloadStaticData rewinds the static buffer, so play() starts it again from
                    // the beginning on every call.
                    audioTrack.reloadStaticData()
                    (this.quaternary as AudioTrack).play()
                    result.success(null)
                }
                "stopService" -> {
                    val service = AudioService.instance
                    // When there is no service instance, nothing is stopped, but success is still
                    // returned.
                    service?.stop()
                    result.success(null)
                }
                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.error(e.message, null, null)
        }
    }

    @Throws(Exception::class)
    fun createCipher(context: Context, keyCipher: C4.a_2, cipher: Cipher?, algorithm: C4.f_2): C4.e_2 {
        val options = this.primary as k_2
        if (algorithm == C4.f_2.AES_GCM_NoPadding) {
            if (keyCipher is C4.c_2) {
                return D2.i_2().apply {
                    // The wrapped key is stored in a preferences file whose name comes from
                    // options.b().
                    val preferencesName = options.b()
                    k = preferencesName
                    val random = SecureRandom()
                    m = random
                    // The caller's cipher is used when one is given; otherwise a new AES/GCM
                    // cipher instance is created.
                    val keyWrapper = cipher ?: Cipher.getInstance("AES/GCM/NoPadding")
                    val sharedPreferences = context.getSharedPreferences(preferencesName, 0)
                    val keyString = sharedPreferences.getString("BVGqbjeMtyjY0rCRpg3O2UKPiclYoIQYtV4RxXVVrcE0mIIryRXOQOhSOEPdI", null)
                    // The AES key is stored wrapped by the key cipher and created on first use.
                    val keySpec = if (keyString != null) {
                        // An existing key is Base64-decoded and unwrapped with keyWrapper.
                        val secretKey = keyWrapper.doFinal(Base64.decode(keyString, 0))
                        SecretKeySpec(secretKey, "AES")
                    } else {
                        // On first use, 32 random bytes become the AES key. They are stored only
                        // in wrapped, Base64 form, and the raw key is kept in memory as n.
                        val newSecret = ByteArray(32)
                        random.nextBytes(newSecret)
                        val newKeySpec = SecretKeySpec(newSecret, "AES")
                        val secretKeyEncrypted = keyWrapper.doFinal(newSecret)
                        val editor = sharedPreferences.edit()
                        editor.putString("BVGqbjeMtyjY0rCRpg3O2UKPiclYoIQYtV4RxXVVrcE0mIIryRXOQOhSOEPdI", Base64.encodeToString(secretKeyEncrypted, 0))
                        editor.apply()
                        newKeySpec
                    }
                    n = keySpec
                    l = Cipher.getInstance("AES/GCM/NoPadding")
                }
            }
            return C4.g_2(context, keyCipher, options, 1)
        }
        // Algorithms other than AES_GCM_NoPadding need a non-null k value; otherwise this throws.
        if (algorithm.k == null) {
            throw Exception("No implementation available for algorithm: ${algorithm.name}")
        }
        return C4.g_2(context, keyCipher, options, 0)
    }

    /**
     * Creates a client for the provider package. SDK status 1 throws UnsupportedOperationException
     * and status 2 throws IllegalStateException; every other status continues to getOrCreate.
     */
    fun createHealthClient(): HealthConnectClient {
        val context = this.secondary as Context
        val status = HealthConnectClient.getSdkStatus(context, "com.google.android.apps.healthdata")
        if (status == 1) {
            throw UnsupportedOperationException("SDK version too low or running in a profile")
        }
        if (status == 2) {
            throw IllegalStateException("Service not available")
        }
        return HealthConnectClient.getOrCreate(context, "com.google.android.apps.healthdata")
    }

    /**
     * Starts from the four foreground read permissions. It adds the background-read permission
     * only when the SDK status is 3 and the background-read feature reports status 2, so the
     * result has four or five entries.
     */
    fun buildPermissionSet(): Set<String> = buildSet {
        addAll(primary as Set<String>)
        if (HealthConnectClient.getSdkStatus(secondary as Context, "com.google.android.apps.healthdata") == 3 &&
            createHealthClient().features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND) == 2
        ) {
            add("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
        }
    }

    /**
     * Throws ServiceException instead of returning a value. With readOnly true, only the four
     * foreground permissions must be granted; otherwise every permission from buildPermissionSet
     * must be granted.
     */
    suspend fun checkReadPermissions(readOnly: Boolean) {
        if (HealthConnectClient.getSdkStatus(this.secondary as Context, "com.google.android.apps.healthdata") != 3) {
            throw ServiceException("CAPABILITY_UNAVAILABLE", "Health Connect 当前不可用")
        }
        val grantedPermissions = createHealthClient().permissionController.getGrantedPermissions()
        val permissionsToCheck = if (readOnly) this.primary as Set<String> else buildPermissionSet()
        for (permission in permissionsToCheck) {
            if (!grantedPermissions.contains(permission)) {
                throw ServiceException(
                    "SYSTEM_PERMISSION_REQUIRED",
                    if (readOnly) "请先允许读取健康数据" else "请先授权步数、心率、睡眠和可用时的后台读取权限"
                )
            }
        }
    }

    /**
     * Returns a map Dart can read and never throws for an unavailable provider: status 2 reports
     * "disabled", any status other than 3 reports "unavailable", and status 3 compares the grants
     * against buildPermissionSet.
     */
    suspend fun checkPermissionStatus(): Map<String, Any?> {
        val status = HealthConnectClient.getSdkStatus(this.secondary as Context, "com.google.android.apps.healthdata")
        if (status == 2) {
            return mapOf(
                "supportedOnDevice" to true,
                "permissionState" to "unknown",
                "serviceState" to "disabled"
            )
        }
        if (status != 3) {
            return mapOf(
                "supportedOnDevice" to false,
                "permissionState" to "unknown",
                "serviceState" to "unavailable"
            )
        }
        val grantedPermissions = createHealthClient().permissionController.getGrantedPermissions()
        val requiredPermissions = buildPermissionSet()
        return mapOf(
            "supportedOnDevice" to true,
            "permissionState" to (if (requiredPermissions.all { grantedPermissions.contains(it) }) "granted" else "denied"),
            "serviceState" to "enabled"
        )
    }

    /**
     * Reports read and background grants separately. backgroundGranted is true only when the
     * feature is supported and its permission is granted.
     */
    suspend fun getServiceStatus(): Map<String, Any?> {
        val service = HealthConnectClient.getSdkStatus(this.secondary as Context, "com.google.android.apps.healthdata")
        if (service == 2) {
            return mapOf(
                "service" to "disabled"
            )
        }
        if (service != 3) {
            return mapOf(
                "service" to "unsupported"
            )
        }
        val grantedPermissions = createHealthClient().permissionController.getGrantedPermissions()
        val hasBackgroundSupport = createHealthClient().features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND) == 2
        val hasReadPermission = (this.primary as Set<String>).all { permission ->
            grantedPermissions.contains(permission)
        }
        val hasBackgroundPermission = hasBackgroundSupport && grantedPermissions.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")
        return mapOf(
            "service" to "available",
            "readGranted" to hasReadPermission,
            "backgroundSupported" to hasBackgroundSupport,
            "backgroundGranted" to hasBackgroundPermission
        )
    }

    /**
     * Reads one window of health data. It aggregates steps, average heart rate and sleep, and
     * pages through four record types to find the latest times and the contributing sources.
     */
    suspend fun fetchHealthSummary(startMillis: Long?, endMillis: Long?, sourcePackage: String?, background: Boolean): Map<String, Any?> {
        val stepsTotal = StepsRecord.COUNT_TOTAL
        val selectedOrigins: Set<DataOrigin> =
            sourcePackage?.takeUnless { it.isBlank() }?.let { setOf(DataOrigin(it)) } ?: emptySet()
        // The foreground-only permission check is used only for a single-source read that is not
        // running in the background.
        checkReadPermissions(sourcePackage != null && !background)
        if (background && createHealthClient().features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND) != 2) {
            throw ServiceException(
                "CAPABILITY_UNAVAILABLE",
                "当前系统不支持后台读取这类健康记录，可在对话中读取。"
            )
        }
        // Without bounds, the window is the 24 hours before now. The end defaults to now, and the
        // start defaults to 24 hours before the end.
        val endInstant = endMillis?.let { Instant.ofEpochMilli(it) } ?: Instant.now()
        val startInstant = startMillis?.let { Instant.ofEpochMilli(it) } ?: endInstant.minus(Duration.ofHours(24L))
        val duration = Duration.between(startInstant, endInstant)
        // Zero, negative and over-seven-day windows return only the bounds and hasData false,
        // without reading anything. For example, start equal to end returns early.
        if (duration.isNegative || duration.isZero || duration > Duration.ofDays(7L)) {
            return mapOf(
                "windowStart" to startInstant.toEpochMilli(),
                "windowEnd" to endInstant.toEpochMilli(),
                "observedAt" to Instant.now().toEpochMilli(),
                "hasData" to false
            )
        }
        val client = createHealthClient()
        val metrics = setOf(stepsTotal, HeartRateRecord.BPM_AVG, SleepSessionRecord.SLEEP_DURATION_TOTAL)
        require(startInstant.isBefore(endInstant)) { "end time needs be after start time" }
        // selectedOrigins limits the aggregate to one app when it is non-empty.
        val aggregation = client.aggregate(AggregateRequest(metrics, TimeRangeFilter.between(startInstant, endInstant), selectedOrigins))
        val steps = aggregation[stepsTotal] as Long?
        val averageHeartRate = (aggregation[HeartRateRecord.BPM_AVG] as Long?)?.toInt()
        val sleepMinutes = (aggregation[SleepSessionRecord.SLEEP_DURATION_TOTAL] as Duration?)?.toMinutes()
        val sources = LinkedHashMap<String, HealthSourceSnapshot>()
        var latestHeartRate: Int? = null
        var latestHeartRateAt: Long? = null
        var latestRecordAt: Long? = null
        var exerciseMinutes = 0L
        var exerciseSessions = 0

        val stepRecords = ArrayList<StepsRecord>()
        var pageToken: String? = null
        // Pages of 24 records are requested until no pageToken comes back. Every page calls
        // createHealthClient again, which checks the SDK status again.
        do {
            require(startInstant.isBefore(endInstant)) { "end time needs be after start time" }
            val response = createHealthClient().readRecords(
                ReadRecordsRequest(StepsRecord::class, TimeRangeFilter.between(startInstant, endInstant), selectedOrigins, true, 24, pageToken)
            )
            stepRecords.addAll(response.records)
            pageToken = response.pageToken
        } while (pageToken != null)
        for (record in stepRecords) {
            val recordedAt = record.endTime.toEpochMilli()
            recordSource(sources, record.metadata, "steps", recordedAt)
            latestRecordAt = laterOf(latestRecordAt, recordedAt)
        }

        val heartRateRecords = ArrayList<HeartRateRecord>()
        pageToken = null
        do {
            require(startInstant.isBefore(endInstant)) { "end time needs be after start time" }
            val response = createHealthClient().readRecords(
                ReadRecordsRequest(HeartRateRecord::class, TimeRangeFilter.between(startInstant, endInstant), selectedOrigins, true, 24, pageToken)
            )
            heartRateRecords.addAll(response.records)
            pageToken = response.pageToken
        } while (pageToken != null)
        for (record in heartRateRecords) {
            // A heart-rate record's time is its newest sample's time, or its end time when it has
            // no samples. Only records with a sample can change latestHeartRate.
            val latestSample = record.samples.maxByOrNull { it.time }
            val recordedAt = (latestSample?.time ?: record.endTime).toEpochMilli()
            recordSource(sources, record.metadata, "heart_rate", recordedAt)
            latestRecordAt = laterOf(latestRecordAt, recordedAt)
            if (latestSample != null) {
                val previous = latestHeartRateAt
                // A later sample replaces the stored one; for an equal time, the earlier record
                // wins.
                if (previous == null || recordedAt > previous) {
                    latestHeartRate = latestSample.beatsPerMinute.toInt()
                    latestHeartRateAt = recordedAt
                }
            }
        }

        val sleepRecords = ArrayList<SleepSessionRecord>()
        pageToken = null
        do {
            require(startInstant.isBefore(endInstant)) { "end time needs be after start time" }
            val response = createHealthClient().readRecords(
                ReadRecordsRequest(SleepSessionRecord::class, TimeRangeFilter.between(startInstant, endInstant), selectedOrigins, true, 24, pageToken)
            )
            sleepRecords.addAll(response.records)
            pageToken = response.pageToken
        } while (pageToken != null)
        for (record in sleepRecords) {
            val recordedAt = record.endTime.toEpochMilli()
            recordSource(sources, record.metadata, "sleep", recordedAt)
            latestRecordAt = laterOf(latestRecordAt, recordedAt)
        }

        val exerciseRecords = ArrayList<ExerciseSessionRecord>()
        pageToken = null
        do {
            require(startInstant.isBefore(endInstant)) { "end time needs be after start time" }
            val response = createHealthClient().readRecords(
                ReadRecordsRequest(ExerciseSessionRecord::class, TimeRangeFilter.between(startInstant, endInstant), selectedOrigins, true, 24, pageToken)
            )
            exerciseRecords.addAll(response.records)
            pageToken = response.pageToken
        } while (pageToken != null)
        for (record in exerciseRecords) {
            val recordedAt = record.endTime.toEpochMilli()
            recordSource(sources, record.metadata, "exercise", recordedAt)
            latestRecordAt = laterOf(latestRecordAt, recordedAt)
            // Each session adds its whole minutes, with any remainder dropped. For example, a
            // 90-second session adds 1.
            exerciseSessions++
            exerciseMinutes += Duration.between(record.startTime, record.endTime).toMinutes()
        }

        // Records alone do not count: hasData is true only when one of the aggregates is non-null
        // or there is at least one exercise session.
        val hasData = !(steps == null && averageHeartRate == null && sleepMinutes == null && exerciseSessions <= 0)
        return mapOf(
            "windowStart" to startInstant.toEpochMilli(),
            "windowEnd" to endInstant.toEpochMilli(),
            "observedAt" to Instant.now().toEpochMilli(),
            "steps" to steps,
            "averageHeartRate" to averageHeartRate,
            "sleepMinutes" to sleepMinutes,
            "latestHeartRate" to latestHeartRate,
            "latestHeartRateAt" to latestHeartRateAt,
            "exerciseMinutes" to (if (exerciseSessions > 0) exerciseMinutes else null),
            "exerciseSessions" to (if (exerciseSessions > 0) exerciseSessions else null),
            "latestRecordAt" to latestRecordAt,
            "sources" to sources.values.map { source ->
                mapOf(
                    "packageName" to source.packageName,
                    "displayName" to source.displayName,
                    "deviceManufacturer" to source.deviceManufacturer,
                    "deviceModel" to source.deviceModel,
                    "deviceType" to source.deviceType,
                    "dataTypes" to source.dataTypes.toList(),
                    "latestRecordAt" to source.latestRecordAt
                )
            },
            "sourcePackage" to sourcePackage,
            "scope" to (if (sourcePackage == null) "all_sources" else "source_app"),
            "hasData" to hasData
        )
    }

    /**
     * Adds one record to the source list, keeping a data type and the latest record time for each
     * app-and-device entry.
     */
    fun recordSource(sources: LinkedHashMap<String, HealthSourceSnapshot>, metadata: Metadata, dataType: String, recordedAt: Long) {
        val device = metadata.device
        val packageName = metadata.dataOrigin.packageName
        // Sources are grouped by app and device.
        val key = listOf(packageName, device?.manufacturer ?: "", device?.model ?: "", device?.type?.toString() ?: "").joinToString("|")
        // The key joins package, manufacturer, model and type with "|", using "" for missing
        // device parts. The display name is looked up only when an entry is first created, and
        // falls back to the package name if the lookup throws.
        val source = sources.getOrPut(key) {
            val context = this.secondary as Context
            val displayName = try {
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                context.packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: Exception) {
                packageName
            }
            HealthSourceSnapshot(packageName, displayName, device?.manufacturer, device?.model, device?.type)
        }
        source.dataTypes.add(dataType)
        source.latestRecordAt = laterOf(source.latestRecordAt, recordedAt)
    }

    /**
     * Posts the completion to the main thread. The same finished flag is given to the task, so it
     * can tell whether the call was already answered.
     */
    fun postLoad(
        atomicBoolean: AtomicBoolean,
        result: MethodChannel.Result,
        stableId: String,
        query: String,
        title: String? = null,
        content: WebView? = null,
        extra: Any? = null
    ) {
        (this.tertiary as Handler).post(CompletionTask(atomicBoolean, title, content, this, result, stableId, query, extra))
    }

    /**
     * Removes the active-call entry only when it still holds this WebView. It then tears the view
     * down.
     */
    fun destroyWebView(webView: WebView, callId: String) {
        val activeCalls = this.quinary as ConcurrentHashMap<String, ActiveBrowserCall>
        val call = activeCalls[callId]
        if (call != null && call.webView === webView) {
            // The two-argument remove deletes the entry only when it still maps to this call
            // object, so a newer call under the same id is kept.
            activeCalls.remove(callId, call)
        }
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.clearCache(true)
        webView.destroy()
        // When no call remains active, the host-allowed cache is cleared, so the next load
        // resolves hosts again.
        if (activeCalls.isEmpty()) {
            (this.primary as ConcurrentHashMap<*, *>).clear()
        }
    }

    /**
     * Only an https URL with a host and no user info is passed to the pool for the host check.
     * Anything else, including a string that fails to parse, calls back false right away on the
     * caller's thread.
     */
    fun validateHttpsUrl(url: String, callback: (Boolean) -> Unit) {
        val parsedUri = runCatching { Uri.parse(url) }.getOrNull()
        val host = parsedUri?.host?.lowercase(Locale.ROOT) ?: ""
        if (parsedUri != null && parsedUri.scheme == "https" && host.isNotEmpty() && parsedUri.userInfo == null) {
            (this.quaternary as ExecutorService).execute(TaskRunnable(callback, this, host, 16))
            return
        }
        callback(false)
    }

    /**
     * Moves the cursor to the next candidate, records its provider id, counts the attempt and
     * checks its URL. With three candidates and index 1, candidate 2 is tried; with index 2 it
     * returns false and changes nothing.
     */
    fun appendVerifiedResult(query: String, webView: WebView, finished: AtomicBoolean, result: MethodChannel.Result, cursor: PageStore): Boolean {
        val candidates = cursor.candidates
        if (cursor.index + 1 >= candidates.size) return false
        val nextIndex = ++cursor.index
        cursor.triedProviders.add(candidates[nextIndex].provider.id)
        cursor.attempts++
        val nextUrl = candidates[cursor.index].url
        validateHttpsUrl(nextUrl, HostCheckCallback(this, finished, webView, nextUrl, result, query, cursor))
        return true
    }

    /**
     * Starts a load with a timeout. Page reads (cursor null) get 20000 ms and searches get 25000
     * ms.
     */
    fun scheduleUrlCheck(requestId: String, url: String, result: MethodChannel.Result, cursor: PageStore?) {
        // isFinalized is shared by the timeout task and the host-check callback, so they can tell
        // whether the other has already finished the request.
        val isFinalized = AtomicBoolean(false)
        val timeoutMs = if (cursor == null) 20000L else 25000L
        val delayEvaluator = J5.j_2(7)
        val delayState = DelayState(0).apply {
            this.timeoutMs = timeoutMs
            clock = delayEvaluator
            startedAt = (delayEvaluator.b() as Number).toLong()
        }
        (this.tertiary as Handler).postDelayed(BackgroundTask(isFinalized, this, requestId, result, cursor), delayState.remainingDelay())
        validateHttpsUrl(url, HostCheckCallback(this, cursor, delayState, result, requestId, url, isFinalized))
    }

    // Kind 5 (health): the slots under the names ServiceHolder reads; quaternary holds the permissions asked
    // for while a request is open, tertiary its pending result, quinary the permission request contract.
    val context: Context get() = secondary as Context
    /**
     * Holds the result of the permission request that is open, if any.
     */
    var pendingResult: MethodChannel.Result?
        get() = tertiary as MethodChannel.Result?
        set(value) { tertiary = value }
    var requestedPermissions: Set<String>
        get() = quaternary as Set<String>
        set(value) { quaternary = value }
    val foregroundPermissions: Set<String> get() = primary as Set<String>
    fun allPermissions(): Set<String> = buildPermissionSet()
    val contract: ActivityResultContract<Set<String>, Set<String>>
        get() = quinary as ActivityResultContract<Set<String>, Set<String>>

    // Kind 4 (browser bridge): the slots under the names the search code reads.
    lateinit var activity: MainActivity
    /**
     * activity, handler and activeCalls are set only by the kind-4 constructor. Reading them on
     * any other kind throws UninitializedPropertyAccessException.
     */
    lateinit var handler: Handler
    val executor: ExecutorService get() = quaternary as ExecutorService
    lateinit var activeCalls: ConcurrentHashMap<String, ActiveBrowserCall>

    /** browserSearch and browserReadPage start here; a search passes its candidates as cursor. */
    fun loadPage(callId: String, url: String, result: MethodChannel.Result, cursor: PageStore?) = scheduleUrlCheck(callId, url, result, cursor)

    /**
     * Alias for destroyWebView.
     */
    fun releaseWebView(webView: WebView, callId: String) = destroyWebView(webView, callId)

    /**
     * Alias for appendVerifiedResult; false means no candidates are left.
     */
    fun loadNextUrl(query: String, webView: WebView, finished: AtomicBoolean, result: MethodChannel.Result, cursor: PageStore): Boolean =
        appendVerifiedResult(query, webView, finished, result, cursor)

    /**
     * True when the saved key or storage algorithm differs from the chosen one. When nothing was
     * saved, the saved pair holds the defaults, so this compares the chosen pair with the
     * defaults.
     */
    fun isAnyAlgorithmChanged(): Boolean {
        return this.secondary as C4.b_2 != this.quaternary as C4.b_2 || this.tertiary as C4.f_2 != this.quinary as C4.f_2
    }

    /**
     * Compares only the key algorithms; the storage algorithm is ignored.
     */
    fun isKeyAlgorithmChanged(): Boolean {
        return this.secondary as C4.b_2 != this.quaternary as C4.b_2
    }

    /**
     * Writes the chosen pair (quaternary, quinary), not the saved pair. The caller must commit or
     * apply the editor.
     */
    fun saveAlgorithms(editor: SharedPreferences.Editor) {
        editor.putString("FlutterSecureSAlgorithmKey", (this.quaternary as C4.b_2).name)
        editor.putString("FlutterSecureSAlgorithmStorage", (this.quinary as C4.f_2).name)
    }

    /**
     * Sends a method call to the Dart side right away once AudioServicePlugin.flutterReady is set;
     * until then it only adds the call to the primary queue in order.
     */
    fun collectMethodCall(method: String, arguments: HashMap<*, *>, result: MethodChannel.Result?) {
        // Calls made before the engine side is ready are queued.
        if (AudioServicePlugin.flutterReady) {
            (this.tertiary as MethodChannel).invokeMethod(method, arguments, result)
            return
        }
        (this.primary as LinkedList<Triple<String, HashMap<*, *>, MethodChannel.Result?>>).add(Triple(method, arguments, result))
    }

    companion object {
        /** Java form of postLoad with a Kotlin defaults mask: bit 64 leaves extra at null. */
        @JvmStatic
        fun invokeWithDefaults(handler: PluginHandler, finished: AtomicBoolean, result: MethodChannel.Result, code: String, message: String, title: String?, content: WebView?, mask: Int) {
            // mask is not read: extra is always null and every other argument is passed through
            // unchanged.
            handler.postLoad(finished, result, code, message, title, content, null)
        }

        @JvmStatic
        fun `postLoad$default`(handler: PluginHandler, finished: AtomicBoolean, result: MethodChannel.Result, code: String, message: String, title: String?, content: WebView?, mask: Int) {
            // Same behaviour as invokeWithDefaults.
            invokeWithDefaults(handler, finished, result, code, message, title, content, mask)
        }

        @JvmStatic
        fun laterOf(firstTimestamp: Long?, secondTimestamp: Long): Long {
            // A null first value or a strictly later second value gives the second value;
            // otherwise the first is kept. For example, laterOf(null, 5) is 5 and laterOf(7, 5) is
            // 7.
            if (firstTimestamp == null || secondTimestamp > firstTimestamp) {
                return secondTimestamp
            }
            return firstTimestamp
        }

        // Decodes a JSON string literal whose content is itself a JSON object.
        @JvmStatic
        fun parseJsonObject(value: String?): JSONObject? = runCatching {
            (JSONTokener(value ?: "").nextValue() as? String)?.let { JSONObject(it) }
        }.getOrNull()

        // Rejects private, loopback, link-local, shared, reserved, documentation and multicast ranges.
        @JvmStatic
        fun isPublicAddress(address: InetAddress): Boolean {
            // Uses the platform's range checks first; the octet checks below cover the ranges they
            // miss.
            if (address.isAnyLocalAddress || address.isLoopbackAddress || address.isLinkLocalAddress ||
                address.isSiteLocalAddress || address.isMulticastAddress
            ) {
                return false
            }
            // Bytes are read as unsigned values, so for example 0xfc is compared as 252.
            val octets = address.address.map { it.toInt() and 0xff }
            if (address is Inet4Address) {
                val first = octets[0]
                val second = octets[1]
                val third = octets[2]
                if (first == 0 || first == 10 || first == 127 || first == 169 && second == 254 ||
                    first == 172 && second >= 16 && second < 32 ||
                    first == 192 && (second == 0 || second == 168) ||
                    first == 100 && second >= 64 && second < 128 ||
                    first == 198 && (second >= 18 && second < 20 || second == 51 && third == 100) ||
                    first == 203 && second == 0 && third == 113 || first >= 224
                ) {
                    return false
                }
            } else if (address !is Inet6Address || octets[0] == 252 || octets[0] == 253 ||
                octets[0] == 254 && (octets[1] and 0xc0) == 128
            ) {
                // Anything that is neither IPv4 nor IPv6 fails. IPv6 fails for fc00::/7 (first
                // byte 252 or 253) and fe80::/10, where the first byte is 254 and the top two bits
                // of the second byte are 10.
                return false
            }
            return true
        }

        @JvmStatic
        fun jsonToMap(json: JSONObject): LinkedHashMap<String, Any?> {
            // Insertion order follows json.keys(), and each value is converted recursively.
            val result = LinkedHashMap<String, Any?>()
            for (key in json.keys().asSequence()) {
                result[key] = jsonToValue(json.get(key))
            }
            return result
        }

        @JvmStatic
        fun jsonToValue(value: Any?): Any? {
            return when {
                // JSONObject.NULL becomes Kotlin null, objects become LinkedHashMaps and arrays
                // become Lists, each recursively. Other values are returned as they are.
                value == JSONObject.NULL -> null
                value is JSONObject -> jsonToMap(value)
                value is JSONArray -> (0 until value.length()).map { jsonToValue(value.get(it)) }
                else -> value
            }
        }
    }
}
