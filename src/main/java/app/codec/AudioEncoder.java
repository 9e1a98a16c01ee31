/*
 * Encodes raw audio byte arrays through an Encoder obtained from the CodecStrategy, timestamping
 * each chunk from the count of frames already written. start must run before queueInput does
 * anything, and release ends the session for good. Depending on the Encoder, encoded bytes are
 * either posted to the relay's dispatcher handler or written to the output slot that start opened.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

import app.relay.FrameRelay;

import app.constraints.tracker.CallbackTask;
import app.input.CodecStrategy;
import app.screen.dispatch.Dispatcher;

import app.encoder.Encoder;

import app.config.AudioConfig;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioEncoder implements EncoderSession {

    public final Encoder codec;
    public final MediaFormat format;
    public final FrameRelay sink;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final int frameSize;
    public final int sampleRate;

    /**
     * Output slot returned by codec.open in start; -1 until then.
     */
    public int outputIndex = -1;
    /**
     * Running count of audio frames submitted, used as the timestamp clock.
     */
    public long framesWritten;
    public boolean started;
    private boolean released;

    public AudioEncoder(AudioConfig config, CodecStrategy strategy, MediaFormat format, FrameRelay session) throws IOException, IllegalAccessException {
        this.format = format;
        this.sink = session;
        codec = strategy.createCodec(format, config.codecName);
        // Bytes per audio frame, read from the format, so the caller must have set this key.
        frameSize = format.getInteger("x-frame-size-in-bytes");
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    @Override
    public void release() {
        // Release is a no-op after an earlier release.
        if (released) {
            return;
        }
        released = true;
        started = false;
        codec.release();
    }

    @Override
    public void queueInput(byte[] data) throws Exception {
        // Input that arrives before start, or after release clears started, is dropped and not
        // counted.
        if (!started) {
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        // Integer division, so a trailing partial frame is not counted; 4096 bytes with a 4-byte
        // frame count as 1024 frames.
        int frames = buf.remaining() / frameSize;
        int offset = buf.position();
        int limit = buf.limit();
        MediaCodec.BufferInfo info = bufferInfo;
        info.offset = offset;
        // A wrapped array starts at position 0, so offset is 0 and size is the whole array length.
        info.size = limit;
        // Timestamp is frames so far over the sample rate in microseconds: 4800 frames at 48000 Hz
        // gives 100000 µs.
        info.presentationTimeUs = (framesWritten * 1000000) / sampleRate;
        Encoder encoder = codec;
        if (encoder.usesCustomOutput()) {
            byte[] converted = encoder.convert(buf, info);
            Intrinsics.checkNotNull(converted, "bytes");
            Dispatcher dispatcher = sink.target.dispatcher;
            ((Handler) dispatcher.handler).post(new CallbackTask(dispatcher, 15, converted));
        } else {
            encoder.write(outputIndex, buf, info);
        }
        framesWritten += frames;
    }

    @Override
    public void start() {
        if (started) {
            return;
        }
        // Opening the format before starting fixes the output slot that later writes use.
        outputIndex = codec.open(format);
        codec.start();
        started = true;
    }
}
