package app.events;

import android.media.AudioManager;

/** Told of the audio focus changes of the request an AudioRouter holds. */
public interface AudioListener extends AudioManager.OnAudioFocusChangeListener {
}
