package media;

/**
 * A player as the media-period tracking sees it; LocationHelper reads it as a PlaybackController.
 */
public interface PlaybackSource {
}
