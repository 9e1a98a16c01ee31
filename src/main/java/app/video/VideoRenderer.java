package app.video;

/** A video renderer that can be flagged for reset. */
public final class VideoRenderer {
    public boolean needsReset;
}
