package app.audio;

import android.content.Context;
import android.media.AudioManager;

/** Looks up the system audio manager. */
public final class AudioManagers {
    private AudioManagers() {
    }

    public static AudioManager get(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
