/*
 * Runnable carrying one queued method-channel request in one of two forms, chosen by the
 * constructor through kind. Kind 0 runs a PCM playback command against a PcmOutputBridge: it
 * checks disposal, generation and epoch before acting and answers through a ResultSink. Any
 * exception there is mapped to an error code, may stop the session and is sent back as an error.
 * Kind 1 builds the list of launchable apps for the together-play handler and hands the reply to
 * the activity's UI thread.
 */
package app.bridge2;

import app.automation.DispatchTask;
import app.automation.PackageListCache;
import app.bluetooth.ResultReplyTask;
import app.bridge3.TogetherPlayChannelHandler;
import app.callbacks.ResultCallback;

import com.quatetra.azruiyoi.CallSoftwareAec;
import com.quatetra.azruiyoi.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MethodCallTask implements Runnable {
    /**
     * kind selects the branch in run, and first, second and third hold different types for each
     * kind, as the casts there show.
     */
    public final int kind;
    public final boolean flag;
    public final Object first;
    public final Object second;
    public final Object third;
    public final MethodCall request;

    public MethodCallTask(String query, MethodCall methodCall, TogetherPlayChannelHandler togetherPlayChannelHandler, boolean flag, MethodChannel.Result methodResult) {
        this.kind = 1;
        this.first = query;
        this.request = methodCall;
        this.second = togetherPlayChannelHandler;
        this.flag = flag;
        this.third = methodResult;
    }

    public MethodCallTask(PcmOutputBridge pcmOutputBridge, ResultSink resultSink, PcmEpoch pcmEpoch, boolean flag, MethodCall methodCall) {
        this.kind = 0;
        this.first = pcmOutputBridge;
        this.second = resultSink;
        this.third = pcmEpoch;
        this.flag = flag;
        this.request = methodCall;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PcmOutputBridge pcmOutputBridge = (PcmOutputBridge) this.first;
                ResultSink resultSink = (ResultSink) this.second;
                PcmEpoch pcmEpoch = (PcmEpoch) this.third;
                boolean flag = this.flag;
                MethodCall methodCall = this.request;
                try {
                    // A disposed bridge, or a request from an older bridge generation, is refused
                    // before anything else.
                    if (pcmOutputBridge.disposed) {
                        resultSink.error("PCM_DISPOSED");
                    } else if (pcmEpoch.generation != pcmOutputBridge.generation) {
                        resultSink.error("PCM_STALE");
                    } else if (flag) {
                        PlaybackSession current = pcmOutputBridge.activePlayback;
                        if (current != null && (current.owner.equals(pcmEpoch) || !pcmOutputBridge.epochTracker.isActive(current.owner))) {
                            pcmOutputBridge.stopPlayback("cancelled", "PCM_CANCELLED");
                        }
                        kotlin.Pair diagnosticStore = pcmOutputBridge.lastEvent;
                        resultSink.success(diagnosticStore != null && pcmEpoch.equals((PcmEpoch) diagnosticStore.getFirst()) ? (LinkedHashMap) diagnosticStore.getSecond() : null);
                    } else if (pcmOutputBridge.epochTracker.isActive(pcmEpoch)) {
                        // A prepare hands the sink to prepareSource. Every other command needs a
                        // session owned by this epoch, and gets PCM_STALE otherwise.
                        if (Intrinsics.areEqual(methodCall.method, "prepare") || Intrinsics.areEqual(methodCall.method, "prepareFile")) {
                            pcmOutputBridge.prepareSource(methodCall, pcmEpoch, resultSink);
                        } else {
                            PlaybackSession session = pcmOutputBridge.activePlayback;
                            if (session != null && session.owner.equals(pcmEpoch)) {
                                String method = methodCall.method;
                                if (method != null) {
                                    switch (method) {
                                        case "pause":
                                            // Pausing sets format.flushed, which makes the drain
                                            // task skip the session until resume clears it.
                                            session.track.pause();
                                            PcmOutputBridge.updatePlaybackHead(session);
                                            session.format.flushed = true;
                                            pcmOutputBridge.emitState(session, "paused");
                                            resultSink.success(null);
                                            break;
                                        case "push":
                                            Object pcm = methodCall.argument("pcm");
                                            if (pcm != null) {
                                                // A push is only queued here, and this branch sends
                                                // no reply itself: the sink travels with the bytes
                                                // in pendingWrite. A second push while one is still
                                                // pending throws PCM_BUSY.
                                                byte[] bytes = (byte[]) pcm;
                                                session.format.checkFrame(bytes);
                                                if (session.pendingWrite != null) {
                                                    throw new IllegalStateException("PCM_BUSY");
                                                }
                                                session.pendingWrite = new kotlin.Pair(bytes, resultSink);
                                                PcmOutputBridge.drainPendingPush(session);
                                                break;
                                            } else {
                                                throw new IllegalArgumentException("Required value was null.");
                                            }
                                        // End of stream is refused while a push is still pending.
                                        case "endOfStream":
                                            if (session.pendingWrite != null) {
                                                throw new IllegalStateException("PCM_BUSY");
                                            }
                                            session.format.endOfStream = true;
                                            resultSink.success(null);
                                            break;
                                        case "resume":
                                            session.format.flushed = false;
                                            // The track restarts only if playback had already
                                            // begun. Otherwise the drain task starts it once
                                            // enough audio is buffered.
                                            if (session.playing) {
                                                session.track.play();
                                            }
                                            pcmOutputBridge.emitState(session, "resumed");
                                            resultSink.success(null);
                                            break;
                                    }
                                }
                                // Every command on a live session reschedules draining, and that
                                // is what restarts the loop after a resume.
                                pcmOutputBridge.scheduleDrain();
                            } else {
                                resultSink.error("PCM_STALE");
                            }
                        }
                    } else {
                        resultSink.error("PCM_STALE");
                    }
                } catch (Exception e) {
                    // errorCode turns the exception into a code string that the checks below
                    // compare against.
                    String code = PcmOutputBridge.errorCode(e);
                    // A prepareFile that fails with a format or decode code while its epoch is
                    // still active makes the software echo canceller fall back to the system one
                    // for its session, provided it holds a native handle.
                    if (Intrinsics.areEqual(methodCall.method, "prepareFile") && pcmOutputBridge.epochTracker.isActive(pcmEpoch) && SetsKt.setOf(new String[]{"PCM_FILE_UNSUPPORTED", "PCM_UNSUPPORTED", "PCM_FORMAT", "PCM_DECODE_TIMEOUT"}).contains(code)) {
                        CallSoftwareAec callSoftwareAec = CallSoftwareAec.INSTANCE;
                        synchronized (callSoftwareAec) {
                            if (CallSoftwareAec.nativeHandle != 0) {
                                callSoftwareAec.fallBackToSystem(CallSoftwareAec.sessionId);
                            }
                        }
                    }
                    // A failed prepare clears this epoch's pending entry in the tracker.
                    if (Intrinsics.areEqual(methodCall.method, "prepare") || Intrinsics.areEqual(methodCall.method, "prepareFile")) {
                        pcmOutputBridge.epochTracker.clearPending(pcmEpoch);
                    }
                    // Request-level codes (format, busy, end of stream, stale) leave playback
                    // running. Any other code stops the session as failed if this epoch owns it.
                    if (!SetsKt.setOf(new String[]{"PCM_FORMAT", "PCM_BUSY", "PCM_EOS", "PCM_STALE"}).contains(code)) {
                        PlaybackSession active = pcmOutputBridge.activePlayback;
                        if (Intrinsics.areEqual(active != null ? active.owner : null, pcmEpoch)) {
                            pcmOutputBridge.stopPlayback("failed", code);
                        }
                    }
                    // The ResultSink ignores this if it has already replied.
                    resultSink.error(code);
                }
                return;
            default:
                String query = (String) this.first;
                MethodCall call = this.request;
                TogetherPlayChannelHandler togetherPlayChannelHandler = (TogetherPlayChannelHandler) this.second;
                boolean option = this.flag;
                MethodChannel.Result methodResult = (MethodChannel.Result) this.third;
                try {
                    // A search query or refresh=true forces a fresh app query; otherwise the
                    // package list comes from PackageListCache. MethodChannel.Result must be
                    // answered on the platform thread, so both the list and the failure reply go
                    // through runOnUiThread.
                    List launchablePackages = query != null || Intrinsics.areEqual(call.argument("refresh"), Boolean.TRUE) ? togetherPlayChannelHandler.queryLaunchableApps(query, option) : PackageListCache.INSTANCE.loadPackages((MainActivity) togetherPlayChannelHandler.context, new ResultCallback(5, togetherPlayChannelHandler));
                    ((MainActivity) togetherPlayChannelHandler.context).runOnUiThread(new DispatchTask(methodResult, 1, launchablePackages));
                    return;
                } catch (Exception e) {
                    ((MainActivity) togetherPlayChannelHandler.context).runOnUiThread(new ResultReplyTask(methodResult, 6));
                    return;
                }
        }
    }
}
