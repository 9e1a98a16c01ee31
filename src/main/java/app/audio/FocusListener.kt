package app.audio

import android.media.AudioManager
import app.config.FocusMode

/**
 * The focus listener of an AudioRouter's request, for the focus [mode] the config asked. It keeps the
 * last focus change the system reported; nothing in the app reacts to it.
 */
class FocusListener(val router: Any, val mode: FocusMode) : AudioManager.OnAudioFocusChangeListener {
    @Volatile
    var lastFocusChange = AudioManager.AUDIOFOCUS_NONE

    override fun onAudioFocusChange(focusChange: Int) {
        lastFocusChange = focusChange
    }
}
