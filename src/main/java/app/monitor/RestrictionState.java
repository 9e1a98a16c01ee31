/*
 * Mutable state behind window diagnostics, guarded by synchronizing on the instance. enabled
 * starts false, so nothing is recorded until it is set. lastSnapshot is what
 * RestrictionDiagnostics compares against to skip repeats.
 */
package app.monitor;

import app.sequence.MetricsSupplier;

import java.util.ArrayDeque;

import kotlin.jvm.functions.Function0;

public final class RestrictionState {

    public final Function0 clock;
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
        // startedAtMs is the clock's first reading, and elapsed times in events are measured from
        // it.
        startedAtMs = ((Number) ((MetricsSupplier) clock).invoke()).longValue();
        events = new ArrayDeque();
    }
}
