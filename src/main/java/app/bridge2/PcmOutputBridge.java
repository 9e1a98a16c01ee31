package app.bridge2;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import android.os.SystemClock;
import com.quatetra.azruiyoi.CallSoftwareAec;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Plays the other side's call audio (16-bit PCM pushed from Dart, or a file) through an AudioTrack
 * on its own thread. Every call carries its epoch (playbackId, epoch, generation); the generation
 * is the one announced to the current listener of the events channel, so calls made for an older
 * listener are stale. The AEC gets what the track accepted as its reference signal.
 */
public final class PcmOutputBridge implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler,
        FlutterEngine.EngineLifecycleListener {
    public final FlutterEngine engine;
    public final MethodChannel channel;
    public final EventChannel eventChannel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HandlerThread thread;
    public final Handler handler;
    public final NotificationHistory epochTracker = new NotificationHistory();
    public final PcmPlaybackTask drainTask = new PcmPlaybackTask(this, 1);
    public volatile boolean disposed;
    public volatile long generation;
    public volatile EventChannel.EventSink binding;
    // Touched only on the playback thread.
    public PlaybackSession activePlayback;
    // The last final state sent, as (epoch, event map).
    public Pair lastEvent;

    public PcmOutputBridge(FlutterEngine flutterEngine) {
        this.engine = flutterEngine;
        this.thread = new HandlerThread("call-pcm-output");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.quatetra.azruiyoi/call_pcm_output");
        this.channel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.quatetra.azruiyoi/call_pcm_output/events");
        this.eventChannel.setStreamHandler(this);
        flutterEngine.addEngineLifecycleListener(this);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // A new listener starts a new generation: every epoch of the previous one is stale.
        long next = this.generation + 1;
        this.generation = next;
        synchronized (this.epochTracker) {
            this.epochTracker.reset(next);
            this.epochTracker.listening = !this.disposed;
        }
        this.binding = events;
        LinkedHashMap<String, Object> ready = new LinkedHashMap<>();
        ready.put("type", "ready");
        ready.put("generation", next);
        events.success(ready);
    }

    @Override
    public void onCancel(Object arguments) {
        this.binding = null;
        this.generation = this.generation + 1;
        this.epochTracker.reset(this.generation);
        this.handler.post(new PcmPlaybackTask(this, 0));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        boolean stop = "stop".equals(method);
        if (!stop && !"prepare".equals(method) && !"prepareFile".equals(method) && !"push".equals(method)
                && !"pause".equals(method) && !"resume".equals(method) && !"endOfStream".equals(method)) {
            result.notImplemented();
            return;
        }
        ResultSink sink = new ResultSink();
        sink.player = this;
        sink.data = result;
        PcmEpoch epoch;
        try {
            epoch = new PcmEpoch(longArgument(call, "playbackId"), longArgument(call, "epoch"), longArgument(call, "generation"));
        } catch (RuntimeException e) {
            result.error("PCM_FORMAT", e.getMessage(), null);
            return;
        }
        if (this.disposed) {
            result.error("PCM_DISPOSED", null, null);
            return;
        }
        if ("prepare".equals(method) || "prepareFile".equals(method)) {
            try {
                this.epochTracker.acceptEpoch(epoch);
            } catch (IllegalStateException e) {
                result.error(e.getMessage(), null, null);
                return;
            }
        }
        this.handler.post(new MethodCallTask(this, sink, epoch, stop, call));
    }

    public static long longArgument(MethodCall call, String key) {
        Object value = call.argument(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is required");
        }
        return ((Number) value).longValue();
    }

    /** Runs on the playback thread for an accepted epoch: builds the source, buffer and track. */
    public void prepareSource(MethodCall call, PcmEpoch epoch, ResultSink sink) throws IOException {
        PlaybackSession current = this.activePlayback;
        if (current != null) {
            stopPlayback("cancelled", "PCM_CANCELLED");
        }
        PcmSource source = null;
        int sampleRate;
        int channels;
        if ("prepareFile".equals(call.method)) {
            String path = (String) call.argument("path");
            if (path == null) {
                throw new IllegalArgumentException("path is required");
            }
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
            Function0<Boolean> stale = () -> !this.epochTracker.isActive(epoch);
            source = path.toLowerCase().endsWith(".wav") ? new WavPcmSource(new File(path)) : new MediaCodecPcmSource(path, stale);
            sampleRate = source.getSampleRate();
            channels = source.getChannelCount();
        } else {
            sampleRate = ((Number) call.argument("sampleRate")).intValue();
            Object channelArg = call.argument("channels");
            channels = channelArg != null ? ((Number) channelArg).intValue() : 1;
        }
        PcmFrameBuffer format;
        try {
            format = new PcmFrameBuffer(sampleRate, channels);
        } catch (IllegalArgumentException e) {
            if (source != null) source.close();
            throw new IllegalStateException("PCM_UNSUPPORTED");
        }
        AudioTrack track;
        try {
            int channelMask = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            // At least 200 ms of buffer, so the 20 ms writes never starve the track.
            int bufferBytes = Math.max(minBuffer, (sampleRate / 5) * format.frameBytes);
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelMask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(bufferBytes)
                    .build();
        } catch (RuntimeException e) {
            if (source != null) source.close();
            throw new IllegalStateException("PCM_TRACK_FAILED");
        }
        boolean prefetch = Boolean.TRUE.equals(call.argument("prefetch"));
        PlaybackSession session = new PlaybackSession(epoch, format, track, source, prefetch);
        this.activePlayback = session;
        CallSoftwareAec.INSTANCE.configureRender(epoch, sampleRate);
        LinkedHashMap<String, Object> reply = new LinkedHashMap<>();
        reply.put("sampleRate", sampleRate);
        reply.put("channels", channels);
        emitState(session, "prepared");
        sink.success(reply);
        scheduleDrain();
    }

    /** Ends the active session; a push still waiting gets the error code (or PCM_CANCELLED). */
    public void stopPlayback(String state, String code) {
        PlaybackSession session = this.activePlayback;
        if (session == null) {
            return;
        }
        this.activePlayback = null;
        this.handler.removeCallbacks(this.drainTask);
        updatePlaybackHead(session);
        try {
            session.track.pause();
            session.track.flush();
        } catch (RuntimeException ignored) {
        }
        session.track.release();
        if (session.source != null) {
            try {
                session.source.close();
            } catch (IOException ignored) {
            }
        }
        Pair waiting = session.pendingWrite;
        session.pendingWrite = null;
        if (waiting != null) {
            ((ResultSink) waiting.getSecond()).error(code != null ? code : "PCM_CANCELLED");
        }
        this.epochTracker.clearPending(session.owner);
        LinkedHashMap<String, Object> event = stateMap(session, state);
        event.put("code", code);
        this.lastEvent = new Pair(session.owner, event);
        // The epoch is no longer pending, so the final event is matched against the current one.
        this.mainHandler.post(new CallbackTask(this, this.generation, true, session.owner, event));
    }

    public void emitState(PlaybackSession session, String state) {
        this.mainHandler.post(new CallbackTask(this, this.generation, false, session.owner, stateMap(session, state)));
    }

    public static LinkedHashMap<String, Object> stateMap(PlaybackSession session, String state) {
        PcmFrameBuffer format = session.format;
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("type", "state");
        map.put("state", state);
        map.put("playbackId", session.owner.playbackId);
        map.put("epoch", session.owner.epoch);
        map.put("generation", session.owner.generation);
        map.put("writtenFrames", format.writtenFrames);
        map.put("playedFrames", format.playedFrames);
        map.put("sampleRate", format.sampleRate);
        map.put("bufferingCount", session.bufferingCount);
        map.put("minQueuedFrames", session.stallTime);
        return map;
    }

    public void scheduleDrain() {
        if (this.disposed) {
            return;
        }
        this.handler.removeCallbacks(this.drainTask);
        this.handler.postDelayed(this.drainTask, 10L);
    }

    /** Frames the track has played, never more than were handed to it; frozen while paused. */
    public static void updatePlaybackHead(PlaybackSession session) {
        PcmFrameBuffer format = session.format;
        if (format.flushed) {
            return;
        }
        long head = session.track.getPlaybackHeadPosition() & 0xffffffffL;
        format.playedFrames = Math.max(format.playedFrames, Math.min(head, format.readFrames));
        // What the track has played becomes the echo canceller's reference, in 10 ms blocks.
        synchronized (CallSoftwareAec.INSTANCE) {
            if (CallSoftwareAec.nativeHandle != 0) {
                CallSoftwareAec.streamState.advanceTo(session.owner, format.playedFrames, frame -> {
                    CallSoftwareAec.renderBuffers.addLast(frame);
                    CallSoftwareAec.renderTimestampNs = SystemClock.uptimeMillis() * 1000000L;
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /** Moves the waiting push into the buffer once it fits under the backpressure limit. */
    public static void drainPendingPush(PlaybackSession session) {
        Pair waiting = session.pendingWrite;
        if (waiting == null) {
            return;
        }
        PcmFrameBuffer format = session.format;
        byte[] bytes = (byte[]) waiting.getFirst();
        if ((format.writtenFrames - format.playedFrames) + (bytes.length / format.frameBytes) > format.backpressureLimit) {
            return;
        }
        session.pendingWrite = null;
        format.enqueue(bytes);
        ((ResultSink) waiting.getSecond()).success(null);
    }

    /** Reads at most 20 ms from the source, which must keep the format the session was built with. */
    public static byte[] readChunk(PlaybackSession session, PcmSource source) throws IOException {
        PcmFrameBuffer format = session.format;
        if (source.getSampleRate() != format.sampleRate || source.getChannelCount() != format.channels) {
            throw new IllegalStateException("PCM_FORMAT_CHANGED");
        }
        return source.readPcm((format.sampleRate / 50) * format.frameBytes);
    }

    public static String errorCode(Exception e) {
        String message = e.getMessage();
        if (message != null && message.startsWith("PCM_")) {
            return message;
        }
        if (e instanceof FileNotFoundException) {
            return "PCM_FILE_NOT_FOUND";
        }
        if (e instanceof IOException) {
            return "PCM_FILE_UNSUPPORTED";
        }
        if (e instanceof IllegalArgumentException || e instanceof ClassCastException || e instanceof NullPointerException) {
            return "PCM_FORMAT";
        }
        return "PCM_FAILED";
    }

    public void dispose(boolean removeHost) {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.generation = this.generation + 1;
        this.epochTracker.reset(this.generation);
        this.channel.setMethodCallHandler(null);
        this.eventChannel.setStreamHandler(null);
        this.binding = null;
        this.handler.post(new PcmPlaybackTask(this, 2));
        if (removeHost) {
            this.engine.removeEngineLifecycleListener(this);
        }
    }

    @Override
    public void onEngineWillDestroy() {
        dispose(false);
        if (app.input.ComponentHolder.component == this) {
            app.input.ComponentHolder.component = null;
        }
    }

    @Override
    public void onPreEngineRestart() {
        this.generation = this.generation + 1;
        this.epochTracker.reset(this.generation);
        this.handler.post(new PcmPlaybackTask(this, 3));
    }
}
