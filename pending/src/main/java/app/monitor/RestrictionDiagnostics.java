package app.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Process-wide diagnostics with two bounded event logs: one for service lifecycle and one for
 * restriction window observations. Each state object is its own lock.
 */
public abstract class RestrictionDiagnostics {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final LinkedHashSet pendingWindows = new LinkedHashSet();
    public static final ServiceLifecycleState serviceState = new ServiceLifecycleState();
    public static final RestrictionState restrictionState = new RestrictionState();

    /**
     * 汇总服务生命周期与限制窗口两部分诊断状态。
     */
    public static LinkedHashMap snapshot() {
        ServiceLifecycleState serviceState = RestrictionDiagnostics.serviceState;
        Map serviceMap;
        // The two states are locked one after the other, never together. Because of this, the two
        // halves of a snapshot can reflect slightly different moments.
        synchronized (serviceState) {
            serviceMap = p5.v.d(
                new o5.b_2("serviceProcessInstance", serviceState.processInstanceId),
                new o5.b_2("serviceLifecycleSequence", serviceState.sequence),
                new o5.b_2("serviceLifecycleEvents", p5.j_2.G(serviceState.events))
            );
        }
        RestrictionState restrictionState = RestrictionDiagnostics.restrictionState;
        Map restrictionMap;
        synchronized (restrictionState) {
            restrictionMap = p5.v.d(
                new o5.b_2("restrictionDiagnosticEnabled", restrictionState.enabled),
                new o5.b_2("restrictionRevision", restrictionState.revision),
                new o5.b_2("restrictionWindowSequence", restrictionState.windowSequence),
                new o5.b_2("restrictionWindowObservationCount", restrictionState.observationCount),
                new o5.b_2("restrictionWindowLastObservedAtMs", restrictionState.lastObservedAtMs),
                new o5.b_2("restrictionWindowEvents", p5.j_2.G(restrictionState.events))
            );
        }
        return p5.v.f(serviceMap, restrictionMap);
    }

    /**
     * 记录一次服务生命周期阶段（仅 connected / unbound / destroyed）。
     */
    public static void recordServiceLifecycle(String phase) {
        ServiceLifecycleState state = serviceState;
        synchronized (state) {
            // Nothing is recorded while connected is false, which is its initial value.
            if (!state.connected) {
                return;
            }
            // Any phase not in this list is dropped silently and does not advance the sequence.
            if (!p5.i_2.q(new String[]{"connected", "unbound", "destroyed"}).contains(phase)) {
                return;
            }
            if (phase.equals("connected")) {
                // Each "connected" phase starts a new generation. Later window snapshots carry
                // this generation as serviceGeneration.
                state.generation += 1L;
            }
            // The sequence numbers every accepted event, starting at 1.
            long sequence = state.sequence += 1L;
            // If the clock reads earlier than the start time, the elapsed time is clamped to 0.
            long elapsed = ((Number) state.clock.b()).longValue() - state.startedAtMs;
            state.events.addLast(p5.v.d(
                new o5.b_2("sequence", sequence),
                new o5.b_2("generation", state.generation),
                new o5.b_2("phase", phase),
                new o5.b_2("elapsedMs", elapsed < 0L ? 0L : elapsed)
            ));
            // 仅保留最近 16 条事件
            while (state.events.size() > 16) {
                state.events.removeFirst();
            }
        }
    }

    /**
     * 记录一次限制窗口观测；与上一次快照相同时不重复记录。
     */
    public static void recordWindowObservation(
        WindowObservation observation,
        int activeRestrictionCount,
        String eventType,
        long observedAtMs,
        int homeActionAttempts,
        int homeActionSuccesses
    ) {
        RestrictionState state = restrictionState;
        ServiceLifecycleState lifecycle = serviceState;
        long generation;
        // The generation is read under the lifecycle lock and released before the restriction lock
        // is taken. This way, the two locks are never held at once.
        synchronized (lifecycle) {
            generation = lifecycle.generation;
        }
        synchronized (state) {
            // enabled starts false, so observations are ignored until it is set.
            if (!state.enabled) {
                return;
            }
            // When no restrictions are active, lastSnapshot is cleared. The first observation
            // after restrictions return is then always logged, even if it matches the earlier one.
            if (activeRestrictionCount <= 0) {
                state.lastSnapshot = null;
                return;
            }
            // Only these event types are logged.
            if (!p5.i_2.q(new String[]{"rules_applied", "window_state_changed", "windows_changed", "refresh"})
                    .contains(eventType)) {
                return;
            }
            // Observations whose failurePhase is outside this list are ignored. They do not count
            // toward observationCount.
            if (!p5.i_2.q(new String[]{"complete", "window_query", "window_identity", "window_geometry",
                    "overlay_attach", "overlay_remove"}).contains(observation.failurePhase())) {
                return;
            }
            // The counters advance before the duplicate check. As a result, observationCount also
            // includes snapshots that are then skipped as duplicates.
            state.observationCount += 1L;
            state.lastObservedAtMs = observedAtMs < 0L ? 0L : observedAtMs;
            // The snapshot holds no time or sequence fields, so two observations of the same
            // window state compare equal.
            Map snapshot = p5.v.d(
                new o5.b_2("restrictionRevision", state.revision),
                new o5.b_2("serviceGeneration", generation),
                new o5.b_2("activeRestrictionCount", activeRestrictionCount),
                new o5.b_2("windowReadable", observation.windowReadable),
                new o5.b_2("windowIdentityKnown", observation.windowIdentityKnown),
                new o5.b_2("windowGeometryKnown", observation.windowGeometryKnown),
                new o5.b_2("windowCoverageVerified", observation.coverageVerified()),
                new o5.b_2("observedTargetRegionCount", observation.observedTargetRegionCount),
                new o5.b_2("attachedOverlayCount", observation.attachedOverlayCount),
                new o5.b_2("homeActionAttemptCount", homeActionAttempts),
                new o5.b_2("homeActionSuccessCount", homeActionSuccesses),
                new o5.b_2("failurePhase", observation.failurePhase())
            );
            // An observation whose snapshot equals the previous one is not logged again.
            if (snapshot.equals(state.lastSnapshot)) {
                return;
            }
            state.lastSnapshot = snapshot;
            // windowSequence counts only logged events, unlike observationCount.
            long sequence = state.windowSequence += 1L;
            long elapsed = ((Number) state.clock.b()).longValue() - state.startedAtMs;
            // A logged entry is the snapshot plus per-event fields. Negative observation times are
            // stored as 0.
            state.events.addLast(p5.v.f(snapshot, p5.v.d(
                new o5.b_2("eventSequence", sequence),
                new o5.b_2("nativeElapsedMs", elapsed < 0L ? 0L : elapsed),
                new o5.b_2("nativeObservedAtMs", observedAtMs >= 0L ? observedAtMs : 0L),
                new o5.b_2("windowEventType", eventType),
                new o5.b_2("windowObservationCount", state.observationCount)
            )));
            // 仅保留最近 16 条事件
            while (state.events.size() > 16) {
                state.events.removeFirst();
            }
        }
    }
}
