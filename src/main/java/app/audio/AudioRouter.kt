/*
 * Applies an AudioConfig to the system AudioManager and later undoes it. applyConfig can request
 * audio focus (only when recording and the focus mode is not NONE), mute the listed streams,
 * switch the audio mode and turn on the speakerphone, saving each prior value in the fields first.
 * restoreConfig abandons the focus request and, for the settings the given config turned on, puts
 * back the saved volumes, mode and speakerphone state. It should therefore get the same config
 * that applyConfig got.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import app.config.AudioConfig
import app.config.FocusMode
import app.events.AudioListener
import app.callbacks.NodeFormatter

/** Owns one audio focus request and the audio settings applied with it. */
class AudioRouter(context: Context, val listener: AudioListener, val reporter: NodeFormatter) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Stream type mapped to the volume read just before muting; setStreamsMuted(false) restores
     * from here.
     */
    val savedVolumes = HashMap<Int, Int>()
    var focusRequest: AudioFocusRequest? = null
    var savedSpeakerphone = false
    var savedMode = 0
    var focusListener: FocusListener? = null

    fun applyConfig(config: AudioConfig, record: Boolean) {
        if (record) {
            val mode = config.focusMode
            if (mode != FocusMode.NONE) {
                val l = FocusListener(this, mode)
                focusListener = l
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener!!, Handler(Looper.getMainLooper()))
                    .build()
                focusRequest = req
                audioManager.requestAudioFocus(req)
            }
        }
        if (config.muteStreams) {
            // Volumes are read before muting; muting first would record the muted value as the one
            // to restore.
            for (stream in STREAM_TYPES) savedVolumes[stream] = audioManager.getStreamVolume(stream)
            setStreamsMuted(true)
        }
        if (config.audioMode != 0) {
            savedMode = audioManager.mode
            audioManager.mode = config.audioMode
        }
        if (config.speakerphone) {
            savedSpeakerphone = audioManager.isSpeakerphoneOn
            audioManager.isSpeakerphoneOn = true
        }
    }

    fun restoreConfig(config: AudioConfig?) {
        // Only a request made by applyConfig is abandoned, and the field is cleared, so a second
        // call skips this step.
        focusRequest?.let {
            audioManager.abandonAudioFocusRequest(it)
            focusRequest = null
        }
        focusListener = null
        // A null config releases only focus; each setting is put back only when the config asked
        // for it, matching the checks in applyConfig.
        config?.let {
            if (it.muteStreams) setStreamsMuted(false)
            if (it.audioMode != 0) audioManager.mode = savedMode
            if (it.speakerphone) audioManager.isSpeakerphoneOn = savedSpeakerphone
        }
    }

    /** Sets every stream in [STREAM_TYPES] to -100, or back to its saved volume (100 if none). */
    fun setStreamsMuted(muted: Boolean) {
        for (stream in STREAM_TYPES) {
            // Example: unmuting STREAM_MUSIC saved at 7 sets 7; a stream with no saved entry gets
            // 100.
            val volume = if (muted) -100 else savedVolumes[stream] ?: 100
            audioManager.setStreamVolume(stream, volume, 0)
        }
    }

    companion object {
        val STREAM_TYPES = arrayOf(
            AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL,
        )
    }
}
