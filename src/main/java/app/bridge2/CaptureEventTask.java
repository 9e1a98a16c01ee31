package app.bridge2;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Main-thread steps of a capture session. Kind 0 answers the start call once the recorder runs;
 * kind 1 sends one frame (a Pair of FrameInfo and bytes) to the events listener.
 */
public final class CaptureEventTask implements Runnable {
    public final AudioCaptureSession session;
    public final int kind;
    public final Object argument;

    public CaptureEventTask(AudioCaptureSession session, int kind, Object argument) {
        this.session = session;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        AudioCaptureSession session = this.session;
        CallCapturePlugin plugin = session.plugin;
        switch (this.kind) {
            case 0: {
                MethodChannel.Result start = session.workerJob;
                if (start == null) {
                    return;
                }
                session.workerJob = null;
                if (session.callback != null) {
                    plugin.mainHandler.removeCallbacks(session.callback);
                    session.callback = null;
                }
                start.success(MapsKt.mapOf(new Pair[]{
                        new Pair("epoch", session.processId),
                        new Pair("sampleRate", AudioCaptureSession.SAMPLE_RATE),
                        new Pair("channels", 1),
                        new Pair("encoding", "pcm16")}));
                return;
            }
            default: {
                FrameInfo frame = (FrameInfo) ((Pair) this.argument).getFirst();
                EventChannel.EventSink sink = plugin.eventSink;
                if (plugin.disposed || sink == null || plugin.listenToken != session.timestampMs) {
                    return;
                }
                sink.success(MapsKt.mapOf(new Pair[]{
                        new Pair("type", "frame"),
                        new Pair("epoch", frame.epoch),
                        new Pair("sequence", frame.sequence),
                        new Pair("frameCount", frame.frameCount),
                        new Pair("droppedSincePrevious", frame.droppedSincePrevious),
                        new Pair("capturedNanos", frame.capturedNanos),
                        new Pair("bytes", ((Pair) this.argument).getSecond())}));
                return;
            }
        }
    }
}
