/*
 * Mutable state behind lifecycle diagnostics, guarded by synchronizing on the instance. It holds a
 * random id, a clock and its first reading, a connected gate that starts false, the generation and
 * sequence counters, and the event deque.
 */
package app.monitor;

import app.sequence.MetricsSupplier;

import java.util.ArrayDeque;
import java.util.UUID;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceLifecycleState {

    public final Function0 clock;
    public final String processInstanceId;
    public final long startedAtMs;
    public boolean connected;
    public long generation;
    public long sequence;
    public final ArrayDeque events;

    public ServiceLifecycleState() {
        MetricsSupplier supplier = new MetricsSupplier(9);
        clock = supplier;
        // Each instance draws a fresh random id. RestrictionDiagnostics keeps one instance in a
        // static field, so every snapshot taken from it reports the same id.
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
        processInstanceId = uuid;
        startedAtMs = ((Number) ((MetricsSupplier) clock).invoke()).longValue();
        events = new ArrayDeque();
    }
}
