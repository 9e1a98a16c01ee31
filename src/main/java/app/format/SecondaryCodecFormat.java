package app.format;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.config.AudioConfig;
import app.input.CodecStrategy;
import app.mediacodec.CodecWrapper;

/**
 * The codec strategies AudioEncoderFactory picks by kind: 0 AMR-NB and 1 AMR-WB in a 3GPP file,
 * 2 FLAC and 3 raw 16-bit PCM written as they come.
 */
public final class SecondaryCodecFormat extends CodecStrategy {
    public final int kind;

    public SecondaryCodecFormat(int kind) {
        this.kind = kind;
    }

    /** The format of a mime type at the config's rate and channels; raw PCM also gets its frame size. */
    static MediaFormat audioFormat(String mime, AudioConfig config) {
        MediaFormat format = MediaFormat.createAudioFormat(mime, config.sampleRate, config.numChannels);
        if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            format.setInteger("x-frame-size-in-bytes", config.numChannels * 2);
        } else {
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        }
        return format;
    }

    @Override
    public MediaFormat createMediaFormat(AudioConfig config) {
        return audioFormat(getMimeType(), config);
    }

    @Override
    public CodecWrapper createCodec(MediaFormat mediaFormat, String name) {
        return new CodecWrapper(name, kind < 2 ? MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP : -1);
    }

    @Override
    public String getMimeType() {
        switch (kind) {
            case 0:
                return MediaFormat.MIMETYPE_AUDIO_AMR_NB;
            case 1:
                return MediaFormat.MIMETYPE_AUDIO_AMR_WB;
            case 2:
                return MediaFormat.MIMETYPE_AUDIO_FLAC;
            default:
                return MediaFormat.MIMETYPE_AUDIO_RAW;
        }
    }
}
