package app.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Where a recording's encoded frames go: a track opened for the output format and written to, or,
 * when usesCustomOutput is true, bytes handed back by convert for the caller to pass on itself.
 */
public interface Encoder {

    /** Adds the track for the format; the index returned is passed to every write. */
    int open(MediaFormat format);

    void start();

    void write(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info);

    boolean usesCustomOutput();

    /** The info.size bytes from info.offset of the buffer. */
    byte[] convert(ByteBuffer buffer, MediaCodec.BufferInfo info);

    /** Codec-specific data the codec produced before its first frame (null when unavailable). */
    void emit(byte[] codecConfig);

    void release();
}
