package app.mediacodec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.encoder.Encoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

/**
 * The Encoder a CodecStrategy creates. With no path the frames are handed back as bytes (custom
 * output); with a path they go into a MediaMuxer of the given output format, or, when the format is
 * -1, are written to the file as they come.
 */
public class CodecWrapper implements Encoder {
    public final String path;
    public final int muxerFormat;
    public MediaMuxer muxer;
    public FileOutputStream file;
    public byte[] codecConfig;

    public CodecWrapper(String path, int muxerFormat) {
        this.path = path;
        this.muxerFormat = muxerFormat;
    }

    @Override
    public int open(MediaFormat format) {
        if (path == null) {
            return -1;
        }
        try {
            if (muxerFormat >= 0) {
                muxer = new MediaMuxer(path, muxerFormat);
                return muxer.addTrack(format);
            }
            file = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void start() {
        if (muxer != null) {
            muxer.start();
        }
    }

    @Override
    public void write(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (muxer != null) {
            muxer.writeSampleData(trackIndex, buffer, info);
        } else if (file != null) {
            try {
                file.write(convert(buffer, info));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public boolean usesCustomOutput() {
        return path == null;
    }

    @Override
    public byte[] convert(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        byte[] bytes = new byte[info.size];
        ByteBuffer view = buffer.duplicate();
        view.position(info.offset);
        view.get(bytes);
        return bytes;
    }

    @Override
    public void emit(byte[] codecConfig) {
        this.codecConfig = codecConfig;
    }

    @Override
    public void release() {
        try {
            if (muxer != null) {
                try {
                    muxer.stop();
                } finally {
                    muxer.release();
                    muxer = null;
                }
            }
            if (file != null) {
                file.close();
                file = null;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
