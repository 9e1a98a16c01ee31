package app.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import app.config.AudioConfig;
import app.encoder.Encoder;
import app.input.CodecStrategy;
import app.relay.FrameRelay;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Encodes PCM chunks with a MediaCodec on its own thread. start creates the codec there
 * (CodecStartTask kind 0); queued chunks are pumped into input buffers as the codec offers them;
 * outputs go to the encoder once the output format is known (CodecCallback). release ends the
 * stream and waits for the last output.
 */
public final class CodecSession extends HandlerThread implements EncoderSession {
    public final AudioConfig config;
    public final CodecStrategy strategy;
    public final MediaFormat format;
    public final FrameRelay relay;
    public final String codecName;
    public final ArrayDeque<InputChunk> pending = new ArrayDeque<>();

    public Handler handler;
    public MediaCodec codec;
    public Encoder encoder;
    public MediaFormat outputFormat;
    /** Bytes of 16-bit PCM per microsecond of audio. */
    public float bytesPerSecond;
    public long bytesQueued;
    public int inputIndex = -1;
    public int trackIndex = -1;
    public boolean running;
    public volatile boolean stopping;
    public boolean ended;

    public CodecSession(AudioConfig config, CodecStrategy strategy, MediaFormat format, FrameRelay relay, String codecName) {
        super("CodecSession");
        this.config = config;
        this.strategy = strategy;
        this.format = format;
        this.relay = relay;
        this.codecName = codecName;
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
        handler.post(new CodecStartTask(this, 0));
    }

    @Override
    public void queueInput(byte[] audioData) {
        if (handler == null || stopping) {
            return;
        }
        synchronized (pending) {
            pending.add(new InputChunk(audioData));
        }
        handler.post(new CodecStartTask(this, 1));
    }

    /** Ends the input stream and waits until the codec has delivered its last output. */
    @Override
    public void release() throws InterruptedException {
        if (handler == null || !isAlive()) {
            return;
        }
        stopping = true;
        handler.post(new CodecStartTask(this, 1));
        join();
    }

    /** Fills the held input buffer from the oldest chunk, or ends the stream once stopping. */
    public void pump() {
        MediaCodec c = codec;
        if (c == null || inputIndex < 0 || ended) {
            return;
        }
        InputChunk chunk;
        synchronized (pending) {
            chunk = pending.peek();
        }
        long timeUs = (long) (bytesQueued / bytesPerSecond);
        if (chunk == null) {
            if (stopping) {
                ended = true;
                c.queueInputBuffer(inputIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputIndex = -1;
            }
            return;
        }
        ByteBuffer buffer = c.getInputBuffer(inputIndex);
        int count = Math.min(buffer.remaining(), chunk.data.length - chunk.position);
        buffer.put(chunk.data, chunk.position, count);
        chunk.position += count;
        bytesQueued += count;
        if (chunk.position == chunk.data.length) {
            synchronized (pending) {
                pending.poll();
            }
        }
        c.queueInputBuffer(inputIndex, 0, count, timeUs, 0);
        inputIndex = -1;
    }

    /** Once the output format is known, opens the encoder's track and starts it. */
    public void publish() {
        if (running || outputFormat == null || encoder == null) {
            return;
        }
        trackIndex = encoder.open(outputFormat);
        encoder.start();
        running = true;
    }

    /** The end of the stream: codec and encoder are released and the thread ends. */
    public void finish() {
        close();
        quitSafely();
    }

    public void fail(Exception e) {
        try {
            close();
        } catch (RuntimeException ignored) {
        }
        relay.onEncoderFailure(e);
        quitSafely();
    }

    private void close() {
        MediaCodec c = codec;
        codec = null;
        if (c != null) {
            try {
                c.stop();
            } catch (IllegalStateException ignored) {
            }
            c.release();
        }
        Encoder enc = encoder;
        encoder = null;
        if (enc != null && running) {
            enc.release();
        }
        running = false;
    }
}
