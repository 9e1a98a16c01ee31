package app.audio;

import android.media.AudioManager;

import app.config.FocusMode;

/** The focus listener of an AudioRouter's request: hands each change on to the router's listener. */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioRouter router;
    public final FocusMode mode;

    public FocusListener(AudioRouter router, FocusMode mode) {
        this.router = router;
        this.mode = mode;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        router.getListener().onAudioFocusChange(focusChange);
    }
}
