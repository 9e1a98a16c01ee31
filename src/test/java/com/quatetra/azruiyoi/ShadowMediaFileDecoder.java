package com.quatetra.azruiyoi;

import android.media.MediaCodec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * A plain stand-in for the device's media framework, its audio decoders, which Robolectric's MediaCodec lacks (it
 * decodes nothing unless a caller registered a codec): a decoder made for audio/raw hands the PCM on as it is, one
 * made for audio/mpeg decodes each MP3 frame to 16-bit PCM with JLayer's decoder, a new one for each MediaCodec, as
 * a frame may take bits from the frames before it. The output format is the configured one, the track's
 * (ShadowMediaFileExtractor). The start and the tests load it through robolectric.properties.
 */
@Implements(MediaCodec.class)
public class ShadowMediaFileDecoder extends ShadowMediaCodec {
    /** Holds a WAV file's piece (about 100 ms) or a frame decoded from MP3. */
    private static final int BUFFER_BYTES = 1 << 17;

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        synchronized (ShadowMediaFileDecoder.class) {
            addDecoder("audio/raw", new CodecConfig(BUFFER_BYTES, BUFFER_BYTES, (in, out) -> out.put(in)));
            addDecoder("audio/mpeg", new CodecConfig(BUFFER_BYTES, BUFFER_BYTES, new Mp3Frames()));
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    /** Decodes the MP3 frames queued to one MediaCodec, in their order, to 16-bit PCM. */
    private static final class Mp3Frames implements CodecConfig.Codec {
        private ByteArrayInputStream frame = new ByteArrayInputStream(new byte[0]);
        /** Reads each frame as it is queued; the end of a frame is the end of what there is to read. */
        private final Bitstream frames = new Bitstream(new InputStream() {
            @Override
            public int read() {
                return frame.read();
            }

            @Override
            public int read(byte[] bytes, int offset, int length) {
                return frame.read(bytes, offset, length);
            }
        });
        private final Decoder decoder = new Decoder();

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // The empty end-of-stream buffer decodes to nothing.
            if (!in.hasRemaining()) return;
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            frame = new ByteArrayInputStream(bytes);
            try {
                Header header = frames.readFrame();
                if (header == null) return;
                SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(header, frames);
                frames.closeFrame();
                for (int i = 0; i < pcm.getBufferLength(); i++) out.putShort(pcm.getBuffer()[i]);
            } catch (JavaLayerException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
