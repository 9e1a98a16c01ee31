/*
 * Runnable posted to a CodecSession's thread. Kind 0 builds and starts an asynchronous encoding
 * MediaCodec plus its Encoder and stores both on the session; any other kind retries pump when an
 * input buffer index is waiting.
 */
package app.codec;

import app.encoder.Encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

public final class CodecStartTask implements Runnable {

    public final int kind;
    public final CodecSession owner;

    public CodecStartTask(CodecSession codecSession, int i) {
        this.kind = i;
        this.owner = codecSession;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CodecSession codecSession = this.owner;
        switch (i) {
            case 0:
                MediaFormat mediaFormat = codecSession.format;
                // 16-bit samples, expressed per microsecond
                codecSession.bytesPerSecond = (16.0f / 8) * mediaFormat.getInteger("sample-rate") * mediaFormat.getInteger("channel-count") * 1.0E-6f;
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createByCodecName(codecSession.codecName);
                    // The callback must be set before configure for asynchronous mode; its handler
                    // runs callbacks on the session's looper.
                    codec.setCallback(new CodecCallback(codecSession), new Handler(codecSession.getLooper()));
                    // Flag 1 configures the codec as an encoder.
                    codec.configure(mediaFormat, null, null, 1);
                    codec.start();
                    Encoder createCodec = codecSession.strategy.createCodec(mediaFormat, codecSession.config.codecName);
                    // The session fields are set only after every step succeeds, so a failure
                    // leaves them untouched.
                    codecSession.codec = codec;
                    codecSession.encoder = createCodec;
                    return;
                } catch (Exception e) {
                    if (codec != null) {
                        // A codec that was created but failed later is released here before the
                        // error goes to the session.
                        codec.release();
                    }
                    codecSession.fail(e);
                    return;
                }
            default:
                // A negative index means no input buffer is free yet, so there is nothing to pump.
                if (codecSession.inputIndex >= 0) {
                    codecSession.pump();
                    return;
                }
                return;
        }
    }
}
