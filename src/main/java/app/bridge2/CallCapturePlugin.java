package app.bridge2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.constraints.tracker.CallbackTask;
import app.input.StaticSlotHolderB;
import app.sequence.MetricsSupplier;

import com.quatetra.azruiyoi.CallSoftwareAec;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Microphone capture of a call (call_capture and its events channel). One capture at a time, named
 * by the Dart side's epoch: start answers once the recorder runs, frames go out as events
 * {type:frame,...} with at most one in flight until Dart acks it, stop answers once the recorder
 * is released, and a failure ends the capture with the event {type:error,epoch,code}.
 */
public final class CallCapturePlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler,
        FlutterEngine.EngineLifecycleListener {
    public static final long START_TIMEOUT_MS = 3000L;
    public static final long STOP_TIMEOUT_MS = 1500L;

    public final Context context;
    public final FlutterEngine engine;
    public final MethodChannel channel;
    public final EventChannel eventChannel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final FrameQueue frames = new FrameQueue(new MetricsSupplier(1));
    // Main thread only.
    public AudioCaptureSession activeSession;
    public volatile boolean disposed;
    /** Counts listen and cancel on the events channel; a session only reports to its own listener. */
    public volatile long listenToken;
    public volatile EventChannel.EventSink eventSink;

    public CallCapturePlugin(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        this.engine = flutterEngine;
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.quatetra.azruiyoi/call_capture");
        this.channel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.quatetra.azruiyoi/call_capture/events");
        this.eventChannel.setStreamHandler(this);
        flutterEngine.addEngineLifecycleListener(this);
    }

    public static long epoch(MethodCall call) {
        Object epoch = call.argument("epoch");
        if (epoch != null) {
            return ((Number) epoch).longValue();
        }
        throw new IllegalArgumentException("Required value was null.");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (this.disposed) {
            result.error("CAPTURE_CLOSED", "通话采集已释放", null);
            return;
        }
        try {
            switch (call.method) {
                case "start":
                    start(epoch(call), result);
                    return;
                case "stop":
                    stop(epoch(call), result);
                    return;
                case "ack": {
                    long epoch = epoch(call);
                    Object sequence = call.argument("sequence");
                    boolean acknowledged = sequence != null && this.frames.acknowledge(epoch, ((Number) sequence).longValue());
                    AudioCaptureSession session = this.activeSession;
                    if (acknowledged && session != null && session.processId == epoch) {
                        session.deliver();
                    }
                    result.success(acknowledged);
                    return;
                }
                case "stats":
                    result.success(this.frames.getStats());
                    return;
                case "status":
                    result.success(this.frames.getEpochStatus(epoch(call)));
                    return;
                default:
                    result.notImplemented();
            }
        } catch (IllegalArgumentException e) {
            result.error("CAPTURE_INVALID_ARGUMENT", "通话采集参数无效", null);
        }
    }

    public final void start(long epoch, MethodChannel.Result result) {
        if (this.activeSession != null) {
            result.error("CAPTURE_BUSY", "通话采集正在进行", null);
            return;
        }
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            result.error("CAPTURE_PERMISSION_DENIED", "需要麦克风权限", null);
            return;
        }
        AudioCaptureSession session = new AudioCaptureSession(this, epoch, this.listenToken);
        session.workerJob = result;
        this.activeSession = session;
        this.frames.begin(epoch);
        // The software echo canceller runs for this capture; without its library it reports unsupported.
        // One an earlier capture left running (its thread still ending) is stopped first.
        CallSoftwareAec.INSTANCE.stop(CallSoftwareAec.sessionId);
        CallSoftwareAec.INSTANCE.start(epoch, true, false);
        session.callback = new CallbackTask(this, 59, session);
        this.mainHandler.postDelayed(session.callback, START_TIMEOUT_MS);
        new Thread(session, "call-capture").start();
    }

    /**
     * Stops the capture of epoch; answered by the teardown once the recorder is released, or with
     * CAPTURE_STOP_TIMEOUT. A capture that is not running answers at once.
     */
    public final void stop(long epoch, MethodChannel.Result result) {
        AudioCaptureSession session = this.activeSession;
        if (session == null || session.processId != epoch) {
            result.success(null);
            return;
        }
        session.pendingFrames.add(result);
        halt(session);
    }

    /** Ends the reading loop and stops the recorder, with the stop timeout. */
    public final void halt(AudioCaptureSession session) {
        this.frames.stop(session.processId);
        new CaptureStopTask(session, 1).run();
        if (session.state == null && !session.pendingFrames.isEmpty()) {
            session.state = new CaptureStopTask(session, 0);
            this.mainHandler.postDelayed(session.state, STOP_TIMEOUT_MS);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.listenToken = this.listenToken + 1;
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
        this.listenToken = this.listenToken + 1;
    }

    /** Runs once; removeProviders is false when the engine is already being destroyed. */
    public final void dispose(boolean removeProviders) {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        AudioCaptureSession session = this.activeSession;
        if (session != null) {
            halt(session);
        }
        this.eventSink = null;
        this.channel.setMethodCallHandler(null);
        this.eventChannel.setStreamHandler(null);
        if (removeProviders) {
            this.engine.removeEngineLifecycleListener(this);
        }
    }

    @Override
    public void onPreEngineRestart() {
        AudioCaptureSession session = this.activeSession;
        if (session != null) {
            halt(session);
        }
    }

    @Override
    public void onEngineWillDestroy() {
        dispose(false);
        if (StaticSlotHolderB.registrySlot == this) {
            StaticSlotHolderB.registrySlot = null;
        }
    }
}
