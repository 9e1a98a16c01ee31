package app.input;

public abstract class ObservationState {
    /**
     * Volatile, so a write on one thread is visible to readers on others.
     */
    public static volatile String observedState = "not_observed";
    public static volatile long lastObservedTime = 0;
    /** "connected" or "disconnected", set by the screen-control accessibility service. */
    public static volatile String lastConnectionTransition;
    public static volatile long lastConnectionTransitionAt;
}
