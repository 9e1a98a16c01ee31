package app.bridge3;

/** A failure raised while the player handles a message. */
public final class PlaybackFailure extends Exception {
    public PlaybackFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
