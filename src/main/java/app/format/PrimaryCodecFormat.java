package app.format;

import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.config.AudioConfig;
import app.input.CodecStrategy;
import app.mediacodec.CodecWrapper;

/**
 * The codec strategies AudioEncoderFactory picks by kind: 0 AAC in an MPEG-4 file, 1 Opus in an
 * Ogg file, 2 raw 16-bit PCM written as it comes.
 */
public final class PrimaryCodecFormat extends CodecStrategy {
    public final int kind;

    public PrimaryCodecFormat(int kind) {
        this.kind = kind;
    }

    @Override
    public MediaFormat createMediaFormat(AudioConfig config) {
        return SecondaryCodecFormat.audioFormat(getMimeType(), config);
    }

    @Override
    public CodecWrapper createCodec(MediaFormat mediaFormat, String name) {
        switch (kind) {
            case 0:
                return new CodecWrapper(name, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            case 1:
                return new CodecWrapper(name, MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG);
            default:
                return new CodecWrapper(name, -1);
        }
    }

    @Override
    public String getMimeType() {
        switch (kind) {
            case 0:
                return MediaFormat.MIMETYPE_AUDIO_AAC;
            case 1:
                return MediaFormat.MIMETYPE_AUDIO_OPUS;
            default:
                return MediaFormat.MIMETYPE_AUDIO_RAW;
        }
    }
}
