package app.screen.dispatch

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.provider.Settings
import app.automation.ScreenCaptureHelper
import app.monitor.NotificationStatusHelper
import com.google.crypto.tink.proto.Keyset
import kotlin.math.roundToInt

/**
 * A holder with several roles, told apart by how it is made. As a capability helper it is chosen by
 * kind: 11 brings apps to the front (ScreenCaptureHelper, with usage stats), 12 reads and sets the
 * media volume and the screen brightness. For KeysetStorage it is either a keyset handle (ofKeyset,
 * keyset()) or the preferences slot a keyset is written to (editor, prefKey).
 */
class ResultHolder private constructor(
    context: Context?,
    val kind: Int,
    usageStatsPlugin: Any?,
    private val keyset: Keyset?,
    @JvmField val editor: Any?,
    @JvmField val prefKey: Any?,
) : ScreenCaptureHelper(context, usageStatsPlugin) {

    constructor(context: Context, kind: Int, usageStatsPlugin: Any?) :
        this(context, kind, usageStatsPlugin, null, null, null)

    constructor(context: Context, kind: Int) : this(context, kind, null)

    // The writer role: the keyset goes to prefKey through editor.
    constructor(editor: SharedPreferences.Editor, prefKey: String) : this(null, 0, null, null, editor, prefKey)

    fun keyset(): Keyset? = keyset

    companion object {
        @JvmStatic
        fun ofKeyset(keyset: Keyset): ResultHolder = ResultHolder(null, 0, null, keyset, null, null)
    }

    init {
        if (kind == 11) NotificationStatusHelper.appContext = context!!.applicationContext
    }

    /**
     * {mediaVolumePercent, brightnessPercent}: the brightness the activity's window overrides, else the
     * system setting; null when it cannot be read.
     */
    fun readDeviceControls(activity: Activity? = null): Map<String, Any?> {
        val audio = context!!.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volume = if (max > 0) audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max else 0
        val windowBrightness = activity?.window?.attributes?.screenBrightness ?: -1f
        val brightness = if (windowBrightness >= 0f) (windowBrightness * 100).roundToInt() else runCatching {
            Settings.System.getInt(context!!.contentResolver, Settings.System.SCREEN_BRIGHTNESS) * 100 / 255
        }.getOrNull()
        return mapOf(
            "mediaVolumePercent" to volume,
            "brightnessPercent" to brightness,
            "observedAt" to System.currentTimeMillis(),
        )
    }

    /**
     * Sets what is given (0–100 each). The brightness goes to the shown activity's window, or to the
     * system setting when the app may write settings; otherwise it is reported as not applied.
     */
    fun applyDeviceControls(activity: Activity?, mediaVolumePercent: Int?, brightnessPercent: Int?): Map<String, Any?> {
        val applied = LinkedHashMap<String, Any?>()
        if (mediaVolumePercent != null) {
            val audio = context!!.getSystemService(AudioManager::class.java)
            val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val index = (mediaVolumePercent.coerceIn(0, 100) * max / 100.0).roundToInt()
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
            applied["mediaVolume"] = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == index
        }
        if (brightnessPercent != null) {
            val level = brightnessPercent.coerceIn(0, 100)
            applied["brightness"] = when {
                activity != null -> {
                    val params = activity.window.attributes
                    params.screenBrightness = level / 100f
                    activity.window.attributes = params
                    true
                }
                Settings.System.canWrite(context!!) -> Settings.System.putInt(
                    context!!.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    (level * 255 / 100.0).roundToInt(),
                )
                else -> false
            }
        }
        val allApplied = applied.values.all { it == true }
        return readDeviceControls(activity) + mapOf(
            "status" to if (allApplied) "success" else "needs_user_confirmation",
            "verified" to allApplied,
            "applied" to applied,
        )
    }
}
