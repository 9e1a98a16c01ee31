package app.bridge3;

import media.PlaybackSource;
import media.PlaybackTimeline;

/**
 * The playing position of a player: its timeline, the playing period and, during an ad, which ad.
 */
public interface PlaybackController extends PlaybackSource {

    PlaybackTimeline getTimeline();

    int getPeriodIndex();

    boolean isPlayingAd();

    // Content position in milliseconds.
    long getContentPosition();

    int getAdGroupIndex();

    int getAdIndexInGroup();
}
