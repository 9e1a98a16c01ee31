/*
 * Mutable state of one playback: the owning epoch, its frame buffer, AudioTrack and optional
 * source, plus flags and counters that the drain task and commands update.
 */
package app.bridge2;

import android.media.AudioTrack;
import android.os.SystemClock;

public final class PlaybackSession {
    public kotlin.Pair pendingWrite;
    public boolean playing;
    public long startPosition;
    public long endPosition;
    public boolean paused = false;
    public long lastProgress = 0;
    public long lastFeed = 0;
    public boolean buffering = false;
    public int bufferingCount = 0;
    /**
     * stallTime stays null until a prefetch session has started, and after that it holds the
     * smallest backlog seen.
     */
    public Long stallTime = null;
    public int framesWritten;
    public final PcmEpoch owner;
    public final PcmFrameBuffer format;
    public final AudioTrack track;
    public final PcmSource source;
    public final boolean prefetch;
    public final E1.b_2 callback;
    public final short[] buffer;

    public PlaybackSession(PcmEpoch pcmEpoch, PcmFrameBuffer pcmFrameBuffer, AudioTrack audioTrack, PcmSource pcmSource, boolean prefetch) {
        this.owner = pcmEpoch;
        this.format = pcmFrameBuffer;
        this.track = audioTrack;
        this.source = pcmSource;
        this.prefetch = prefetch;
        this.callback = new E1.b_2(0);
        // A zero-filled 20 ms block of silence, used to pad the track at end of stream.
        this.buffer = new short[(pcmFrameBuffer.sampleRate / 50) * pcmFrameBuffer.channels];
        // lastFeed starts at creation, so the decode timeout runs from the first step.
        this.lastFeed = SystemClock.elapsedRealtime();
    }
}
