/*
 * Process-wide singleton that runs captured call audio through a native echo canceller loaded from
 * "asone_call_apm". start creates a native handle for a session, and configureRender sets the
 * render source and sample rate on the shared resampler. processCapture cuts capture PCM into
 * 320-byte frames, renders a queued reference frame (or silence) before processing each one, and
 * returns the processed bytes. stop and fallBackToSystem close the handle. The public methods
 * except reset are synchronized and ignore calls whose session id differs from the current one.
 * Any native failure closes the handle and sets status to "failed", which needsFallback and
 * getDiagnostics then report.
 */
package com.quatetra.azruiyoi;

import kotlin.jvm.internal.Intrinsics;

import app.bridge2.AecResampler;
import app.bridge2.PcmEpoch;

import kotlin.ranges.RangesKt;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

public final class CallSoftwareAec {
    public static final CallSoftwareAec INSTANCE = new CallSoftwareAec();
    public static final AecResampler streamState = new AecResampler();
    public static final ArrayDeque renderBuffers = new ArrayDeque();
    // Reference frame used when no render audio is queued.
    public static final short[] silenceFrame = new short[160];
    public static long sessionId = 0;
    public static long nativeHandle = 0;
    public static String status = "inactive";
    public static String timestampStatus = "unknown";
    /**
     * Null until the first enabled start attempts the load. After that it caches TRUE or FALSE, so
     * a failed load is never retried.
     */
    public static Boolean nativeLoaded = null;
    public static Integer lastFrameId = null;
    public static Integer lastRenderFrameId = null;
    public static long processedFrames = 0;
    public static long renderedFrames = 0;
    public static long missingReferenceFrames = 0;
    public static long resetCount = 0;
    public static long lastTimestampNs = 0;
    public static long renderTimestampNs = 0;
    public static int delayMs = 0;
    /**
     * Capture bytes left over between calls, always fewer than 320.
     */
    public static byte[] pendingBytes = new byte[0];
    public static PcmEpoch currentFrame = null;

    private native long nativeCreate(boolean extendedFilter);

    private native void nativeClose(long handle);

    private native boolean nativeRender(long handle, short[] referenceFrame);

    private native boolean nativeProcess(long handle, byte[] captureFrame, int delay);

    private native boolean nativeReset(long handle);

    /**
     * Requires that no handle is open, otherwise it throws IllegalStateException, so stop or
     * fallBackToSystem must run before restarting. Counters and buffers are cleared even when
     * disabled. Status ends as "disabled", "enabled" or "unsupported", and the method returns true
     * only with a live native handle.
     */
    public final synchronized boolean start(long newSessionId, boolean enabled, boolean extendedFilter) {
        if (nativeHandle != 0) {
            throw new IllegalStateException("Check failed.");
        }
        sessionId = newSessionId;
        streamState.reset();
        renderBuffers.clear();
        lastFrameId = null;
        lastRenderFrameId = null;
        processedFrames = 0;
        renderedFrames = 0;
        missingReferenceFrames = 0;
        resetCount = 0;
        timestampStatus = "unknown";
        lastTimestampNs = 0;
        renderTimestampNs = 0;
        delayMs = 0;
        pendingBytes = new byte[0];
        currentFrame = null;
        if (!enabled) {
            status = "disabled";
            return false;
        }
        if (nativeLoaded == null) {
            try {
                System.loadLibrary("asone_call_apm");
                nativeLoaded = Boolean.TRUE;
            } catch (LinkageError unused) {
                nativeLoaded = Boolean.FALSE;
            }
        }
        long nativeCreate;
        if (Intrinsics.areEqual(nativeLoaded, Boolean.TRUE)) {
            nativeCreate = nativeCreate(extendedFilter);
        } else {
            nativeCreate = 0;
        }
        nativeHandle = nativeCreate;
        status = nativeCreate != 0 ? "enabled" : "unsupported";
        if (nativeCreate != 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a native handle. The rate must lie in 8000..96000 inclusive: 48000 is
     * accepted, while 7999 or 96001 throws IllegalArgumentException.
     */
    public final synchronized void configureRender(PcmEpoch catalogEntry, int requestedSampleRate) {
        if (nativeHandle == 0) {
            return;
        }
        currentFrame = catalogEntry;
        AecResampler resampler = streamState;
        if (8000 > requestedSampleRate || requestedSampleRate >= 96001) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        resampler.reset();
        resampler.activeSource = catalogEntry;
        resampler.sampleRate = requestedSampleRate;
    }

    /**
     * Only the current session can stop. The handle field is cleared before nativeClose, so it
     * never refers to a closed handle. Counters survive, but because sessionId becomes 0,
     * getDiagnostics for the old id then reports "unknown".
     */
    public final synchronized void stop(long requestedSessionId) {
        if (sessionId != requestedSessionId) {
            return;
        }
        long handle = nativeHandle;
        nativeHandle = 0;
        sessionId = 0;
        streamState.reset();
        renderBuffers.clear();
        status = "inactive";
        pendingBytes = new byte[0];
        currentFrame = null;
        if (handle != 0) {
            nativeClose(handle);
        }
    }

    /**
     * A mismatched session gets a single "status" entry of "unknown"; otherwise all counters and
     * the current delay are returned.
     */
    public final synchronized Map getDiagnostics(long requestedSessionId) {
        Map mapOf;
        if (sessionId != requestedSessionId) {
            mapOf = MapsKt.mapOf(new Pair("status", "unknown"));
        } else {
            mapOf = MapsKt.toMap(new Pair[]{new Pair("status", status), new Pair("processor", "webrtc_apm_2_1"), new Pair("timestampStatus", timestampStatus), new Pair("delayMs", Integer.valueOf(delayMs)), new Pair("processedFrames", Long.valueOf(processedFrames)), new Pair("renderedFrames", Long.valueOf(renderedFrames)), new Pair("missingReferenceFrames", Long.valueOf(missingReferenceFrames)), new Pair("resetCount", Long.valueOf(resetCount)), new Pair("acousticAcceptance", "not_measured")});
        }
        return mapOf;
    }

    /**
     * Like stop, but sessionId is kept, so needsFallback and getDiagnostics still answer for this
     * session.
     */
    public final synchronized void fallBackToSystem(long requestedSessionId) {
        if (sessionId != requestedSessionId) {
            return;
        }
        long handle = nativeHandle;
        nativeHandle = 0;
        streamState.reset();
        renderBuffers.clear();
        status = "system_fallback";
        if (handle != 0) {
            nativeClose(handle);
        }
    }

    /**
     * True only for the current session once its handle is gone and the status is
     * "system_fallback" or "failed".
     */
    public final synchronized boolean needsFallback(long requestedSessionId) {
        if (sessionId != requestedSessionId || nativeHandle != 0) {
            return false;
        }
        return ArraysKt.asList(new String[]{"system_fallback", "failed"}).contains(status);
    }

    /**
     * Input is returned untouched when the session does not match or no handle is open.
     */
    public final synchronized byte[] processCapture(long requestedSessionId, byte[] pcm, long observedAt, Integer frameId) {
        if (sessionId != requestedSessionId || nativeHandle == 0) {
            return pcm;
        }
        long previousTimestampNs = lastTimestampNs;
        // A timestamp jump or a changed frame id resets the processor.
        resetCheck: {
            // Resets when time went backwards or advanced more than 100 ms. A delta of exactly
            // 100,000,000 ns does not reset. The frame-id check runs only when the timestamp check
            // did not reset, and a null new id after a non-null old one also resets.
            if (previousTimestampNs > 0) {
                long delta = observedAt - previousTimestampNs;
                if (0 > delta || delta >= 100000001) {
                    reset();
                    break resetCheck;
                }
            }
            Integer previousFrameId = lastFrameId;
            if (previousFrameId != null && !Intrinsics.areEqual(frameId, previousFrameId)) {
                reset();
            }
        }
        lastFrameId = frameId;
        lastTimestampNs = observedAt;
        // reset may have failed and closed the handle.
        if (nativeHandle == 0) {
            return pcm;
        }
        long renderTimestamp = renderTimestampNs;
        if (renderTimestamp > 0) {
            // The delay is the capture time minus the latest render time, in milliseconds, clamped
            // to 0..500. For example, a gap of 30 ms gives 30, a negative gap gives 0, and 800 ms
            // gives 500.
            delayMs = RangesKt.coerceIn((int) ((observedAt - renderTimestamp) / 1000000), 0, 500);
        } else {
            delayMs = 0;
        }
        // Samples are 16-bit, so the length must be even. At most 640 bytes, two frames, are
        // accepted per call.
        if (pcm.length % 2 != 0 || pcm.length > 640) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] pending = pendingBytes;
        Intrinsics.checkNotNullParameter(pending, "<this>");
        byte[] combined = Arrays.copyOf(pending, pending.length + pcm.length);
        System.arraycopy(pcm, 0, combined, pending.length, pcm.length);
        Intrinsics.checkNotNull(combined);
        // Only whole 320-byte frames are processed; the rest waits for the next call.
        byte[] output = ArraysKt.copyOfRange(combined, 0, combined.length / 320 * 320);
        // For example, 100 pending bytes plus a 320-byte input make 420 bytes: 320 are processed
        // and 100 wait for the next call.
        pendingBytes = ArraysKt.copyOfRange(combined, output.length, combined.length);
        int chunkOffset = 0;
        while (true) {
            int chunkEnd = chunkOffset + 320;
            if (chunkEnd > output.length) {
                return output;
            }
            short[] referenceFrame;
            // With an empty render queue, silence is used as the reference and the miss is
            // counted.
            if (renderBuffers.isEmpty()) {
                missingReferenceFrames++;
                referenceFrame = silenceFrame;
            } else {
                referenceFrame = (short[]) renderBuffers.removeFirst();
            }
            byte[] captureChunk = ArraysKt.copyOfRange(output, chunkOffset, chunkEnd);
            long handle = nativeHandle;
            Intrinsics.checkNotNull(referenceFrame);
            // Render runs before process for each chunk. If render fails, process is skipped. A
            // processed chunk overwrites its slice of output in place.
            if (nativeRender(handle, referenceFrame) && nativeProcess(nativeHandle, captureChunk, delayMs)) {
                renderedFrames++;
                processedFrames++;
                System.arraycopy(captureChunk, 0, output, chunkOffset, captureChunk.length);
                chunkOffset = chunkEnd;
            } else {
                // On native failure the handle is closed, status becomes "failed" and the caller
                // gets its original input back.
                nativeClose(nativeHandle);
                nativeHandle = 0;
                status = "failed";
                renderBuffers.clear();
                streamState.reset();
                return pcm;
            }
        }
    }

    /**
     * Not synchronized itself; processCapture calls it while holding the lock. A failed native
     * reset closes the handle and marks the status "failed".
     */
    public final void reset() {
        renderBuffers.clear();
        pendingBytes = new byte[0];
        resetCount++;
        if (nativeHandle != 0) {
            if (!nativeReset(nativeHandle)) {
                nativeClose(nativeHandle);
                nativeHandle = 0;
                status = "failed";
            }
        }
    }
}
