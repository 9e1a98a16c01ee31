package app.playback;

/** A playback session that can be refreshed. */
public interface PlaybackSession {
    void refresh();
}
