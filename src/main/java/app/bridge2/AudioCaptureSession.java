package app.bridge2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.channel.TaskRunnable;
import app.constraints.tracker.CallbackTask;

import com.quatetra.azruiyoi.CallSoftwareAec;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

/**
 * One microphone capture epoch of CallCapturePlugin. Its run() is the capture thread: it opens a
 * 16 kHz mono 16-bit AudioRecord on the voice-communication source, reads 20 ms chunks into the
 * plugin's FrameQueue and hands frames to the main thread, then stops and releases the recorder
 * and ends the session through TaskRunnable kind 6.
 */
public final class AudioCaptureSession implements Runnable {
    public static final int SAMPLE_RATE = 16000;
    /** 20 ms of 16 kHz mono 16-bit PCM, the largest chunk FrameQueue takes. */
    public static final int CHUNK_BYTES = 640;

    public final CallCapturePlugin plugin;
    /** The Dart side's epoch of this capture. */
    public final long processId;
    /** The plugin's listen token when the capture started. */
    public final long timestampMs;
    public volatile AudioRecord record;
    /** The start call, answered once the recorder runs (or by the teardown). */
    public MethodChannel.Result workerJob;
    /** The start timeout. */
    public CallbackTask callback;
    /** The stop timeout. */
    public CaptureStopTask state;
    /** stop calls waiting for the recorder to be released. */
    public final ArrayList pendingFrames = new ArrayList();
    /** The recorder could not be released: the session keeps the plugin's slot. */
    public volatile boolean stopped;
    /** Stopping the recorder failed. */
    public volatile boolean paused;

    public AudioCaptureSession(CallCapturePlugin plugin, long epoch, long listenToken) {
        this.plugin = plugin;
        this.processId = epoch;
        this.timestampMs = listenToken;
    }

    @Override
    public void run() {
        AudioRecord current;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            current = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES * 8));
        } catch (Exception e) {
            end("CAPTURE_START_FAILED");
            return;
        }
        this.record = current;
        String error = null;
        try {
            if (current.getState() != AudioRecord.STATE_INITIALIZED) {
                error = "CAPTURE_START_FAILED";
            } else {
                current.startRecording();
                if (current.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    error = "CAPTURE_START_FAILED";
                }
            }
        } catch (Exception e) {
            error = "CAPTURE_START_FAILED";
        }
        if (error == null) {
            this.plugin.mainHandler.post(new CaptureEventTask(this, 0, null));
            FrameQueue frames = this.plugin.frames;
            byte[] buffer = new byte[CHUNK_BYTES];
            while (frames.isActive(this.processId)) {
                int read = current.read(buffer, 0, CHUNK_BYTES);
                if (read < 0) {
                    // A stop from the main thread ends a blocking read too; only a read of a
                    // still active epoch is a failure.
                    if (frames.isActive(this.processId)) {
                        error = "CAPTURE_READ_FAILED";
                    }
                    break;
                }
                if (read > 0) {
                    // The microphone chunk goes through the echo canceller, the call's playback as its reference.
                    long observedAt = ((Number) frames.clock.get()).longValue();
                    byte[] pcm = CallSoftwareAec.INSTANCE.processCapture(this.processId, Arrays.copyOf(buffer, read), observedAt, null);
                    if (pcm.length > 0 && frames.addFrame(this.processId, pcm, observedAt)) {
                        deliver();
                    }
                }
            }
        }
        synchronized (current) {
            try {
                if (current.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    current.stop();
                }
            } catch (Exception e) {
                this.paused = true;
            }
            try {
                current.release();
                this.record = null;
            } catch (Exception e) {
                this.stopped = true;
            }
        }
        boolean released = !this.stopped && !this.paused;
        this.plugin.frames.finishEpoch(this.processId, released);
        end(error != null ? error : (released ? null : "CAPTURE_RELEASE_FAILED"));
    }

    /** Hands the next frame, if one is ready and none is in flight, to the main thread. */
    public final void deliver() {
        Pair frame = this.plugin.frames.takeFrame(this.processId);
        if (frame != null) {
            this.plugin.mainHandler.post(new CaptureEventTask(this, 1, frame));
        }
    }

    /** Ends the session on the main thread; a null code is a clean end. */
    public final void end(String code) {
        CallSoftwareAec.INSTANCE.stop(this.processId);
        this.plugin.mainHandler.post(new TaskRunnable(this.plugin, this, code, 6));
    }
}
