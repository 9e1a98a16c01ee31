/*
 * Asynchronous MediaCodec callback that drives a CodecSession. Input-buffer events record the free
 * index and pump more audio in; output events copy codec-specific data to the Encoder or route
 * encoded data to the relay or the session's track, then release the buffer. A format change is
 * stored and published only before the session is running, and end of stream or any failure is
 * reported back to the session.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

import app.relay.FrameRelay;

import app.constraints.tracker.CallbackTask;
import app.screen.dispatch.Dispatcher;

import app.encoder.Encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import java.nio.ByteBuffer;

public final class CodecCallback extends MediaCodec.Callback {

    public final CodecSession owner;

    public CodecCallback(CodecSession owner) {
        this.owner = owner;
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
        Intrinsics.checkNotNull(mediaCodec, "codec");
        // The session reads this index when pump feeds the next chunk into the codec.
        owner.inputIndex = index;
        owner.pump();
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
        Intrinsics.checkNotNull(mediaCodec, "codec");
        Intrinsics.checkNotNull(info, "info");
        CodecSession session = owner;
        try {
            Encoder encoder = session.encoder;
            if (encoder != null && info.size != 0) {
                // codec-specific data
                if ((info.flags & 2) != 0) {
                    // Config bytes are copied out of the window offset..offset+size; a null buffer
                    // passes null to emit.
                    ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
                    byte[] result = null;
                    if (buffer != null) {
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        byte[] bytes = new byte[info.size];
                        buffer.get(bytes);
                        result = bytes;
                    }
                    encoder.emit(result);
                    // Publishing after the config bytes lets the session expose what it now knows
                    // about the output.
                    session.publish();
                } else {
                    ByteBuffer buf = mediaCodec.getOutputBuffer(index);
                    // Encoded data is only forwarded once the session is running; earlier buffers
                    // are just released.
                    if (buf != null && session.running) {
                        if (encoder.usesCustomOutput()) {
                            FrameRelay relay = session.relay;
                            byte[] bytes = encoder.convert(buf, info);
                            Intrinsics.checkNotNull(bytes, "bytes");
                            Dispatcher dispatcher = relay.target.dispatcher;
                            ((Handler) dispatcher.handler).post(new CallbackTask(dispatcher, 15, bytes));
                        } else {
                            encoder.write(session.trackIndex, buf, info);
                        }
                    }
                }
            }
            // Every output buffer reached here is returned to the codec, even when nothing was
            // forwarded, so the codec does not run out of output slots.
            mediaCodec.releaseOutputBuffer(index, false);
            // end of stream
            if ((info.flags & 4) != 0) {
                session.finish();
            }
        } catch (Exception exc) {
            // Any failure while handling a buffer, including in writing or finishing, goes to the
            // session instead of escaping the codec thread.
            session.fail(exc);
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        Intrinsics.checkNotNull(mediaCodec, "codec");
        Intrinsics.checkNotNull(mediaFormat, "format");
        // Once running, later format changes are ignored, so the published format stays the first
        // one seen.
        if (owner.running) {
            return;
        }
        owner.outputFormat = mediaFormat;
        owner.publish();
    }

    @Override
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        Intrinsics.checkNotNull(mediaCodec, "codec");
        Intrinsics.checkNotNull(codecException, "e");
        owner.fail(codecException);
    }
}
