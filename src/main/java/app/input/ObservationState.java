package app.input;

public abstract class ObservationState {
    /**
     * Volatile, so a write on one thread is visible to readers on others.
     */
    public static volatile String observedState = "not_observed";
    public static volatile long lastObservedTime = 0;
}
