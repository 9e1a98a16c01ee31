package com.quatetra.azruiyoi;

import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A plain stand-in for the device's audio output, which Robolectric lacks (its AudioTrack takes no short[]
 * writes, and its playback head is the count of frames written). Here short[] writes are taken as byte[]
 * ones are, and while the track plays its head moves with Robolectric's clock at the track's sample rate,
 * never past the frames written; pause freezes it, flush drops what was not played. The start and the tests
 * load it through robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackOutput extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    /** Frames played when the clock last started counting them, and that uptime (-1 while not playing). */
    private long played;
    private long since = -1;

    /** The app writes 16-bit samples: the output takes them as their little-endian bytes. */
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
        int taken = native_write_byte(bytes.array(), 0, sizeInShorts * 2, format, isBlocking);
        return taken < 0 ? taken : taken / 2;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
        head();
        return super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking);
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    protected void native_start() {
        played = head();
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        played = head();
        since = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        played = 0;
        if (since >= 0) since = SystemClock.uptimeMillis();
    }

    /** Frames played: those written, as far as the clock has run while playing; a starved track waits for more. */
    private long head() {
        long written = super.getPlaybackHeadPosition();
        if (since >= 0) {
            long now = SystemClock.uptimeMillis();
            long reached = played + (now - since) * track.getSampleRate() / 1000;
            if (reached < written) return reached;
            played = written;
            since = now;
        }
        return Math.min(played, written);
    }
}
