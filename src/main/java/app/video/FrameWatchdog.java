package app.video;

/** Counts the time since the renderer last moved on; the owner holds the renderer. */
public final class FrameWatchdog {
    public long elapsedMs;
    public Owner owner;

    /** Holds the renderer the watchdog looks after. */
    public static final class Owner {
        public Object renderer;
    }
}
