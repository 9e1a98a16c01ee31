package app.sync;

/** Counts down ticks under its lock and finishes when none remain. */
public abstract class CountdownGate {
    public final Object lock = new Object();
    public boolean cancelled;
    public long remaining;
    public Exception failure;

    public abstract void finish();
}
