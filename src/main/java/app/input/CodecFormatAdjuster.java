package app.input;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Range;

import app.config.AudioConfig;

/**
 * Fits a format to one encoder's audio capabilities: channels up to its maximum, the nearest
 * sample rate it takes, the bit rate within its range. When the encoder accepts the fitted format,
 * the config takes the fitted values too.
 */
public final class CodecFormatAdjuster {
    private CodecFormatAdjuster() {
    }

    public static boolean applyFormat(MediaCodecInfo.CodecCapabilities capabilities, AudioConfig config, MediaFormat format) {
        MediaCodecInfo.AudioCapabilities audio = capabilities.getAudioCapabilities();
        if (audio == null) {
            return false;
        }
        int channels = Math.min(config.numChannels, audio.getMaxInputChannelCount());
        int sampleRate = config.sampleRate;
        int[] rates = audio.getSupportedSampleRates();
        if (rates != null && rates.length > 0) {
            sampleRate = NearestValueFinder.findNearestValue(rates, sampleRate);
        } else {
            int nearest = -1;
            for (Range<Integer> range : audio.getSupportedSampleRateRanges()) {
                int candidate = range.clamp(sampleRate);
                if (nearest < 0 || Math.abs(candidate - sampleRate) < Math.abs(nearest - sampleRate)) {
                    nearest = candidate;
                }
            }
            if (nearest > 0) {
                sampleRate = nearest;
            }
        }
        int bitRate = audio.getBitrateRange().clamp(config.bitRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        if (!capabilities.isFormatSupported(format)) {
            return false;
        }
        config.numChannels = channels;
        config.sampleRate = sampleRate;
        config.bitRate = bitRate;
        return true;
    }
}
