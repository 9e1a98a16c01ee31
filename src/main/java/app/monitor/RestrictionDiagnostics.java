/*
 * Process-wide diagnostic log kept in two static states, each locked separately: one for service
 * lifecycle phases and one for restriction window observations. Each record method filters its
 * input, numbers accepted events with that state's own sequence, stamps them with time elapsed
 * since the state was built, and keeps only the latest 16. snapshot copies both states under their
 * locks into one map. Window events carry the current lifecycle generation, so observations can be
 * matched to the connection they happened under.
 */
package app.monitor;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public abstract class RestrictionDiagnostics {
    /**
     * Handler bound to the main looper, created when the class loads.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final LinkedHashSet pendingWindows = new LinkedHashSet();
    public static final ServiceLifecycleState serviceState = new ServiceLifecycleState();
    public static final RestrictionState restrictionState = new RestrictionState();
    // The names the waiters, the service and AppRestrictionSync use for the fields above.
    @SuppressWarnings("unchecked")
    public static final LinkedHashSet<ServiceBinding> waiters = pendingWindows;
    /**
     * These aliases share objects rather than copying them. waiters, pendingConnections and
     * pendingWindows are one set; handler is mainHandler; state is restrictionState.
     */
    public static final LinkedHashSet<ServiceBinding> pendingConnections = waiters;
    public static final Handler handler = mainHandler;
    public static final RestrictionState state = restrictionState;

    /**
     * logLifecycle and logEvaluation pass their arguments unchanged to the record methods below.
     */
    public static void logLifecycle(String phase) {
        recordServiceLifecycle(phase);
    }

    public static void logEvaluation(WindowObservation observation, int activeRestrictionCount, String eventType,
            long observedAtMs, int homeActionAttempts, int homeActionSuccesses) {
        recordWindowObservation(observation, activeRestrictionCount, eventType, observedAtMs, homeActionAttempts,
            homeActionSuccesses);
    }

    /**
     * 汇总服务生命周期与限制窗口两部分诊断状态。
     */
    public static LinkedHashMap<String, Object> snapshot() {
        ServiceLifecycleState serviceState = RestrictionDiagnostics.serviceState;
        Map serviceMap;
        // Each half is read under its own lock, and the event deques are copied with toList, so
        // the returned lists do not change when later events arrive.
        synchronized (serviceState) {
            serviceMap = MapsKt.mapOf(
                new Pair("serviceProcessInstance", serviceState.processInstanceId),
                new Pair("serviceLifecycleSequence", serviceState.sequence),
                new Pair("serviceLifecycleEvents", CollectionsKt.toList(serviceState.events))
            );
        }
        RestrictionState restrictionState = RestrictionDiagnostics.restrictionState;
        Map restrictionMap;
        synchronized (restrictionState) {
            restrictionMap = MapsKt.mapOf(
                new Pair("restrictionDiagnosticEnabled", restrictionState.enabled),
                new Pair("restrictionRevision", restrictionState.revision),
                new Pair("restrictionWindowSequence", restrictionState.windowSequence),
                new Pair("restrictionWindowObservationCount", restrictionState.observationCount),
                new Pair("restrictionWindowLastObservedAtMs", restrictionState.lastObservedAtMs),
                new Pair("restrictionWindowEvents", CollectionsKt.toList(restrictionState.events))
            );
        }
        // The two maps share no keys, so plus keeps all nine entries in order, with the service
        // fields first.
        return (LinkedHashMap) MapsKt.plus(serviceMap, restrictionMap);
    }

    /**
     * 记录一次服务生命周期阶段（仅 connected / unbound / destroyed）。
     */
    public static void recordServiceLifecycle(String phase) {
        ServiceLifecycleState state = serviceState;
        synchronized (state) {
            // Nothing is recorded while connected is false, and this method never sets it.
            if (!state.connected) {
                return;
            }
            // Any phase outside these three is ignored, and then neither counter moves.
            if (!SetsKt.setOf(new String[]{"connected", "unbound", "destroyed"}).contains(phase)) {
                return;
            }
            // A "connected" event starts a new generation before it is numbered, so that event
            // already carries the new value. For example, at generation 2 after sequence 6, it is
            // logged as sequence 7 with generation 3.
            if (phase.equals("connected")) {
                state.generation += 1L;
            }
            long sequence = state.sequence += 1L;
            // Elapsed time is measured from the clock reading taken when the state was built. It
            // is clamped at 0 if the clock reads earlier than that.
            long elapsed = ((Number) state.clock.invoke()).longValue() - state.startedAtMs;
            state.events.addLast(MapsKt.mapOf(
                new Pair("sequence", sequence),
                new Pair("generation", state.generation),
                new Pair("phase", phase),
                new Pair("elapsedMs", elapsed < 0L ? 0L : elapsed)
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
        // The generation is read under the lifecycle lock, which is released before the
        // restriction lock is taken. This way the two locks are never held together.
        synchronized (lifecycle) {
            generation = lifecycle.generation;
        }
        synchronized (state) {
            if (!state.enabled) {
                return;
            }
            // With no active restrictions the last snapshot is cleared. The first observation
            // after restrictions return is then recorded even if it equals the one before.
            if (activeRestrictionCount <= 0) {
                state.lastSnapshot = null;
                return;
            }
            if (!SetsKt.setOf(new String[]{"rules_applied", "window_state_changed", "windows_changed", "refresh"})
                    .contains(eventType)) {
                return;
            }
            // The observation's failure phase must be one of these six values; otherwise the
            // observation is dropped before it is counted.
            if (!SetsKt.setOf(new String[]{"complete", "window_query", "window_identity", "window_geometry",
                    "overlay_attach", "overlay_remove"}).contains(observation.failurePhase())) {
                return;
            }
            // Count and last-observed time change for every observation that passes the filters,
            // including those discarded below as duplicates. A negative time is stored as 0.
            state.observationCount += 1L;
            state.lastObservedAtMs = observedAtMs < 0L ? 0L : observedAtMs;
            // The snapshot leaves out the observed time and the observation count, so it repeats
            // exactly when nothing it reports has changed.
            Map snapshot = MapsKt.mapOf(
                new Pair("restrictionRevision", state.revision),
                new Pair("serviceGeneration", generation),
                new Pair("activeRestrictionCount", activeRestrictionCount),
                new Pair("windowReadable", observation.windowReadable),
                new Pair("windowIdentityKnown", observation.windowIdentityKnown),
                new Pair("windowGeometryKnown", observation.windowGeometryKnown),
                new Pair("windowCoverageVerified", observation.coverageVerified()),
                new Pair("observedTargetRegionCount", observation.observedTargetRegionCount),
                new Pair("attachedOverlayCount", observation.attachedOverlayCount),
                new Pair("homeActionAttemptCount", homeActionAttempts),
                new Pair("homeActionSuccessCount", homeActionSuccesses),
                new Pair("failurePhase", observation.failurePhase())
            );
            // For two identical observations in a row, the second raises observationCount from 1
            // to 2 but adds no event and leaves windowSequence unchanged.
            if (snapshot.equals(state.lastSnapshot)) {
                return;
            }
            state.lastSnapshot = snapshot;
            long sequence = state.windowSequence += 1L;
            long elapsed = ((Number) state.clock.invoke()).longValue() - state.startedAtMs;
            // A stored event is the snapshot plus its sequence, elapsed time, observed time, event
            // type and the running observation count.
            state.events.addLast(MapsKt.plus(snapshot, MapsKt.mapOf(
                new Pair("eventSequence", sequence),
                new Pair("nativeElapsedMs", elapsed < 0L ? 0L : elapsed),
                new Pair("nativeObservedAtMs", observedAtMs >= 0L ? observedAtMs : 0L),
                new Pair("windowEventType", eventType),
                new Pair("windowObservationCount", state.observationCount)
            )));
            // 仅保留最近 16 条事件
            while (state.events.size() > 16) {
                state.events.removeFirst();
            }
        }
    }
}
