package app.compat;

import android.media.AudioTrack;

/**
 * API 31+ tail handling for the call PCM track: a stream that ends before the track's start
 * threshold is reached would stay silent, so the threshold is lowered to one frame and the frames
 * already written play out; the playback head then reaches them.
 */
public final class PlaybackClock {
    private PlaybackClock() {
    }

    public static void waitForPlaybackHead(AudioTrack track) {
        if (track.getStartThresholdInFrames() > 1) {
            track.setStartThresholdInFrames(1);
        }
    }
}
