package app.bluetooth

import android.os.Handler
import com.ryanheise.audioservice.AudioService
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.plugin.common.MethodChannel

/**
 * setMediaItem (kind 0) and setQueue (kind 1) of the audio_service handler channel, run off the main thread.
 * The reply is posted on the main-thread handler of PluginHandler kind 7 (quinary); a failure is reported
 * as onMethodCall reports one, with the exception message as the error code.
 */
class MediaItemTask(
    private val handler: PluginHandler,
    private val args: Map<String, Any?>?,
    private val result: MethodChannel.Result,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val mainHandler = handler.quinary as Handler
        try {
            if (kind == 0) {
                AudioService.instance.setMetadata(AudioServicePlugin.createMediaMetadata(args!!["mediaItem"] as Map<*, *>))
            } else {
                AudioService.instance.setQueue(AudioServicePlugin.createQueue(args!!["queue"] as List<*>))
            }
            mainHandler.post { result.success(null) }
        } catch (e: Exception) {
            mainHandler.post { result.error(e.message, null, null) }
        }
    }
}
