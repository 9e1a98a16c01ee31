/*
 * Delivers one event map to the bridge's Dart event sink, but only if the event still belongs to
 * the current playback. The event is dropped when the bridge is disposed, when its generation has
 * moved on, when the captured epoch is no longer current, or when no sink is bound.
 */
package app.bridge2;

import java.util.Map;

import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackTask implements Runnable {
    public final long generation;
    public final PcmOutputBridge player;
    public final Object result;
    public final boolean sync;
    public final PcmEpoch session;

    public CallbackTask(PcmOutputBridge pcmOutputBridge, long generation, boolean sync, PcmEpoch pcmEpoch, Map map) {
        this.player = pcmOutputBridge;
        this.generation = generation;
        this.sync = sync;
        this.session = pcmEpoch;
        this.result = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EventChannel.EventSink eventSink;
        PcmOutputBridge pcmOutputBridge = this.player;
        long gen = this.generation;
        boolean sync = this.sync;
        PcmEpoch pcmEpoch = this.session;
        Object obj = this.result;
        if (!pcmOutputBridge.disposed && pcmOutputBridge.generation == gen) {
            NotificationHistory notificationHistory = pcmOutputBridge.epochTracker;
            boolean matches;
            // sync picks how currency is checked: either the tracker's currentEpoch is read under
            // the tracker's own lock, or isActive decides, with its rule living in
            // NotificationHistory.
            if (sync) {
                synchronized (notificationHistory) {
                    matches = Intrinsics.areEqual((PcmEpoch) notificationHistory.currentEpoch, pcmEpoch);
                }
            } else {
                matches = notificationHistory.isActive(pcmEpoch);
            }
            if (matches && (eventSink = pcmOutputBridge.binding) != null) {
                eventSink.success(obj);
            }
        }
    }
}
