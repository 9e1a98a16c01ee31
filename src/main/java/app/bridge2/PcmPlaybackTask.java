/*
 * Runnable for the PCM bridge whose kind picks one of four actions: stop for lack of a listener,
 * run one drain step, dispose, or stop for an engine restart. The drain step feeds the AudioTrack
 * in 20 ms slices and mirrors written samples to the software echo canceller. It also starts the
 * track once enough audio is buffered, emits started, progress and buffering events, and ends the
 * session on completion, cancellation or error. Otherwise it reschedules itself through
 * scheduleDrain.
 */
package app.bridge2;

import android.media.AudioTrack;
import android.os.Build;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.compat.PlaybackClock;

import com.quatetra.azruiyoi.CallSoftwareAec;

import kotlin.jvm.internal.Intrinsics;

public final class PcmPlaybackTask implements Runnable {
    public final int kind;
    public final PcmOutputBridge player;

    public PcmPlaybackTask(PcmOutputBridge pcmOutputBridge, int i) {
        this.kind = i;
        this.player = pcmOutputBridge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PcmOutputBridge pcmOutputBridge = this.player;
        switch (this.kind) {
            case 0:
                pcmOutputBridge.stopPlayback("cancelled", "PCM_NO_LISTENER");
                break;
            case 1:
                PlaybackSession playbackSession = pcmOutputBridge.activePlayback;
                if (playbackSession != null) {
                    // A step for a disposed bridge or an inactive owner epoch cancels the session
                    // instead of feeding it.
                    if (pcmOutputBridge.disposed || !pcmOutputBridge.epochTracker.isActive(playbackSession.owner)) {
                        pcmOutputBridge.stopPlayback("cancelled", "PCM_CANCELLED");
                    } else if (!playbackSession.format.flushed) {
                        try {
                            PcmOutputBridge.updatePlaybackHead(playbackSession);
                            PcmSource pcmSource = playbackSession.source;
                            PcmFrameBuffer pcmFrameBuffer = playbackSession.format;
                            boolean prefetch = playbackSession.prefetch;
                            // paused is the flag set once started has been emitted. From then on,
                            // prefetch sessions record in stallTime the smallest backlog of read
                            // but unplayed frames: backlogs of 4800 and then 1200 leave 1200.
                            if (prefetch && playbackSession.paused && !pcmFrameBuffer.endOfStream) {
                                long queued = pcmFrameBuffer.readFrames - pcmFrameBuffer.playedFrames;
                                Long previous = playbackSession.stallTime;
                                playbackSession.stallTime = Long.valueOf(Math.min(previous != null ? previous.longValue() : queued, queued));
                            }
                            // The track's buffer may not grow past backpressureLimit frames.
                            if (playbackSession.track.getBufferSizeInFrames() > pcmFrameBuffer.backpressureLimit) {
                                throw new IllegalStateException("PCM_BUFFER_LIMIT");
                            }
                            PcmOutputBridge.drainPendingPush(playbackSession);
                            // The source is read only if the written-but-unplayed backlog plus 20
                            // ms (sampleRate / 50 frames) stays within backpressureLimit. At 48000
                            // Hz with a limit of 9600, a backlog of 8800 plus 960 gives 9760, so
                            // the read is skipped.
                            if (pcmSource != null && !pcmFrameBuffer.endOfStream && (pcmFrameBuffer.writtenFrames - pcmFrameBuffer.playedFrames) + (pcmFrameBuffer.sampleRate / 50) <= pcmFrameBuffer.backpressureLimit) {
                                byte[] chunk = PcmOutputBridge.readChunk(playbackSession, pcmSource);
                                if (chunk != null) {
                                    // Total written audio is capped at 120 seconds, for example
                                    // 5,760,000 frames at 48000 Hz.
                                    if (pcmFrameBuffer.writtenFrames + (chunk.length / pcmFrameBuffer.frameBytes) > (long) pcmFrameBuffer.sampleRate * 120) {
                                        throw new IllegalStateException("PCM_BUFFER_LIMIT");
                                    }
                                    pcmFrameBuffer.enqueue(chunk);
                                    playbackSession.lastFeed = SystemClock.elapsedRealtime();
                                }
                                // The 8 second timeout counts from the last chunk read, or from
                                // session creation, and it is checked even on steps that read
                                // nothing.
                                if (pcmSource.isFinished()) {
                                    pcmFrameBuffer.endOfStream = true;
                                } else if (SystemClock.elapsedRealtime() - playbackSession.lastFeed >= 8000) {
                                    throw new IllegalStateException("PCM_DECODE_TIMEOUT");
                                }
                            }
                            if (!pcmFrameBuffer.chunks.isEmpty()) {
                                // count is at most 20 ms of interleaved samples, which is 960
                                // frames × 2 channels = 1920 at 48000 Hz stereo, or less if the
                                // head chunk has fewer samples left.
                                int count = Math.min(((short[]) pcmFrameBuffer.chunks.getFirst()).length - pcmFrameBuffer.readOffset, (pcmFrameBuffer.sampleRate / 50) * pcmFrameBuffer.channels);
                                AudioTrack audioTrack = playbackSession.track;
                                Object first = pcmFrameBuffer.chunks.getFirst();
                                // Mode 1 is WRITE_NON_BLOCKING, so written may be short. A
                                // negative value, more than count or a split frame counts as a
                                // write failure.
                                int written = audioTrack.write((short[]) first, pcmFrameBuffer.readOffset, count, 1);
                                if (written < 0 || written > count || written % pcmFrameBuffer.channels != 0) {
                                    throw new IllegalStateException("PCM_WRITE_FAILED");
                                }
                                CallSoftwareAec callSoftwareAec = CallSoftwareAec.INSTANCE;
                                PcmEpoch pcmEpoch = playbackSession.owner;
                                Object head = pcmFrameBuffer.chunks.getFirst();
                                short[] samples = (short[]) head;
                                int offset = pcmFrameBuffer.readOffset;
                                int channels = pcmFrameBuffer.channels;
                                // Only the samples actually written are pushed as echo reference,
                                // and only while the canceller is live and bound to this session's
                                // epoch. A push failure drops it to the system canceller rather
                                // than failing playback.
                                synchronized (callSoftwareAec) {
                                    if (CallSoftwareAec.nativeHandle != 0 && Intrinsics.areEqual(CallSoftwareAec.currentFrame, pcmEpoch)) {
                                        try {
                                            CallSoftwareAec.streamState.pushReference(pcmEpoch, samples, offset, written, channels);
                                        } catch (Exception aecError) {
                                            callSoftwareAec.fallBackToSystem(CallSoftwareAec.sessionId);
                                        }
                                    }
                                }
                                pcmFrameBuffer.consume(written);
                            }
                            if (pcmOutputBridge.disposed || !pcmOutputBridge.epochTracker.isActive(playbackSession.owner)) {
                                pcmOutputBridge.stopPlayback("cancelled", "PCM_CANCELLED");
                            } else {
                                // Once everything has been handed to the track, Android S and
                                // later wait on PlaybackClock. Older versions top the track up
                                // with silence from the session buffer, 20 ms per step, until
                                // framesWritten reaches the track buffer size: four steps of 960
                                // frames for a 3840-frame buffer at 48000 Hz.
                                if (pcmFrameBuffer.endOfStream && pcmFrameBuffer.chunks.isEmpty() && pcmFrameBuffer.writtenFrames > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        PlaybackClock.waitForPlaybackHead(playbackSession.track);
                                    } else if (playbackSession.framesWritten < playbackSession.track.getBufferSizeInFrames()) {
                                        // Pad the track with silence so the tail of the stream is played out
                                        int padFrames = Math.min(pcmFrameBuffer.sampleRate / 50, playbackSession.track.getBufferSizeInFrames() - playbackSession.framesWritten);
                                        int padWritten = playbackSession.track.write(playbackSession.buffer, 0, pcmFrameBuffer.channels * padFrames, 1);
                                        if (padWritten < 0 || padWritten > padFrames * pcmFrameBuffer.channels || padWritten % pcmFrameBuffer.channels != 0) {
                                            throw new IllegalStateException("PCM_WRITE_FAILED");
                                        }
                                        playbackSession.framesWritten += padWritten / pcmFrameBuffer.channels;
                                    }
                                }
                                // Cancellation is checked again after the writes above, before any
                                // event is emitted.
                                if (pcmOutputBridge.disposed || !pcmOutputBridge.epochTracker.isActive(playbackSession.owner)) {
                                    pcmOutputBridge.stopPlayback("cancelled", "PCM_CANCELLED");
                                } else {
                                    // The track starts once 120 ms has been read (5760 frames at
                                    // 48000 Hz), or earlier at end of stream if anything was read.
                                    if (!playbackSession.playing && pcmFrameBuffer.readFrames > 0 && (pcmFrameBuffer.readFrames >= ((pcmFrameBuffer.sampleRate * 120) / 1000) || pcmFrameBuffer.endOfStream)) {
                                        playbackSession.track.play();
                                        playbackSession.playing = true;
                                    }
                                    // paused doubles as the started flag, so started is emitted
                                    // once per session.
                                    if (pcmFrameBuffer.playedFrames > 0 && !playbackSession.paused) {
                                        playbackSession.paused = true;
                                        pcmOutputBridge.emitState(playbackSession, "started");
                                    }
                                    // Completion needs end of stream, no pause, an empty queue and
                                    // played frames equal to written frames.
                                    if (pcmFrameBuffer.endOfStream && !pcmFrameBuffer.flushed && pcmFrameBuffer.chunks.isEmpty() && pcmFrameBuffer.playedFrames == pcmFrameBuffer.writtenFrames) {
                                        pcmOutputBridge.stopPlayback("completed", null);
                                    } else {
                                        long now = SystemClock.elapsedRealtime();
                                        // Progress events are throttled to one every 250 ms after
                                        // start.
                                        if (playbackSession.paused && now - playbackSession.lastProgress >= 250) {
                                            playbackSession.lastProgress = now;
                                            pcmOutputBridge.emitState(playbackSession, "progress");
                                        }
                                        // A session is starved when it is playing, is not at end
                                        // of stream and has nothing written left unplayed.
                                        // buffering is emitted only on entering that state, and
                                        // bufferingCount counts those entries for prefetch
                                        // sessions only.
                                        boolean starved = playbackSession.playing && !pcmFrameBuffer.endOfStream && pcmFrameBuffer.writtenFrames - pcmFrameBuffer.playedFrames == 0;
                                        if (starved != playbackSession.buffering) {
                                            playbackSession.buffering = starved;
                                            if (starved) {
                                                if (prefetch) {
                                                    playbackSession.bufferingCount++;
                                                }
                                                pcmOutputBridge.emitState(playbackSession, "buffering");
                                            }
                                        }
                                        pcmOutputBridge.scheduleDrain();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in the step stops the session as failed, with its
                            // mapped code.
                            pcmOutputBridge.stopPlayback("failed", PcmOutputBridge.errorCode(e));
                        }
                    }
                }
                break;
            case 2:
                try {
                    pcmOutputBridge.stopPlayback("cancelled", "PCM_DISPOSED");
                } finally {
                    HandlerThread handlerThread = pcmOutputBridge.thread;
                    if (handlerThread != null) {
                        handlerThread.quitSafely();
                    }
                }
                break;
            default:
                pcmOutputBridge.stopPlayback("cancelled", "PCM_ENGINE_RESTART");
                break;
        }
    }
}
