package app.monitor;

import app.sequence.MetricsSupplier;

import java.util.ArrayDeque;

/**
 * Mutable window-observation state, locked on the instance by RestrictionDiagnostics. enabled
 * starts false.
 */
public final class RestrictionState {

    public final C5.a_2 clock;
    public final long startedAtMs;
    public boolean enabled;
    public long windowSequence;
    public long revision;
    public long observationCount;
    public long lastObservedAtMs;
    public Object lastSnapshot;
    public final ArrayDeque events;

    public RestrictionState() {
        MetricsSupplier supplier = new MetricsSupplier(10);
        clock = supplier;
        // Base time for nativeElapsedMs.
        startedAtMs = ((Number) ((MetricsSupplier) clock).b()).longValue();
        events = new ArrayDeque();
    }
}
