/*
 * Builds an audio encoder for an AudioConfig and returns it paired with its MediaFormat. The
 * encoder-type ordinal picks a CodecStrategy. The channel count is then clamped to what the input
 * device supports, and the strategy builds the format. Non-raw MIME types are matched against the
 * platform encoders and wrapped in a CodecSession, while audio/raw skips the search and becomes an
 * AudioEncoder. The config is changed along the way, so callers see the adjusted values.
 */
package app.input;

import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import app.codec.AudioEncoder;
import app.codec.CodecSession;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.NoWhenBranchMatchedException;
import app.events.EncoderListener;
import app.format.PrimaryCodecFormat;
import app.format.SecondaryCodecFormat;
import app.config.AudioConfig;

public abstract class AudioEncoderFactory {

    public static Pair createEncoder(AudioConfig config, EncoderListener listener) throws Exception {
        CodecStrategy codecStrategy;
        // Ordinals 0 to 2 all get PrimaryCodecFormat(0), and an ordinal outside 0 to 8 throws
        // NoWhenBranchMatchedException.
        switch (config.encoderType.ordinal()) {
            case 0:
            case 1:
            case 2:
                codecStrategy = new PrimaryCodecFormat(0);
                break;
            case 3:
                codecStrategy = new SecondaryCodecFormat(0);
                break;
            case 4:
                codecStrategy = new SecondaryCodecFormat(1);
                break;
            case 5:
                codecStrategy = new SecondaryCodecFormat(2);
                break;
            case 6:
                codecStrategy = new PrimaryCodecFormat(1);
                break;
            case 7:
                codecStrategy = new SecondaryCodecFormat(3);
                break;
            case 8:
                codecStrategy = new PrimaryCodecFormat(2);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Without an explicit device, the code uses the device routed to a brief default-source
        // recording. Any failure leaves it null, which skips channel clamping.
        AudioDeviceInfo audioDeviceInfo = config.device;
        if (audioDeviceInfo == null) {
            // Probe the default input route with a short 8 kHz mono 16-bit PCM recording
            int minBufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
            // A negative size is an error code for unsupported parameters, so no recorder is tried
            // in that case.
            if (minBufferSize > 0) {
                AudioRecord audioRecord = null;
                try {
                    audioRecord = new AudioRecord(0, 8000, 16, 2, minBufferSize);
                } catch (Exception ignored) {
                }
                if (audioRecord != null) {
                    // 1 is AudioRecord.STATE_INITIALIZED. A recorder that failed to initialize
                    // cannot record, so it is released at once.
                    if (audioRecord.getState() != 1) {
                        audioRecord.release();
                    } else {
                        try {
                            audioRecord.startRecording();
                            // getRoutedDevice returns null unless the recorder is recording, which
                            // is why recording starts first.
                            audioDeviceInfo = audioRecord.getRoutedDevice();
                        } catch (Exception ignored) {
                        } finally {
                            try {
                                audioRecord.stop();
                            } catch (Exception ignored) {
                            }
                            audioRecord.release();
                        }
                    }
                }
            }
        }
        if (audioDeviceInfo != null) {
            int[] channelCounts = audioDeviceInfo.getChannelCounts();
            Intrinsics.checkNotNullExpressionValue(channelCounts, "getChannelCounts(...)");
            ArrayList arrayList = new ArrayList();
            for (int channelCount : channelCounts) {
                // Only mono and stereo are kept: reported counts {1, 2, 8} leave {1, 2}, and if
                // none remain, config.numChannels stays as it was.
                if (channelCount <= 2) {
                    arrayList.add(Integer.valueOf(channelCount));
                }
            }
            int[] supportedChannelCounts = CollectionsKt.toIntArray(arrayList);
            if (supportedChannelCounts.length != 0) {
                config.numChannels = NearestValueFinder.findNearestValue(supportedChannelCounts, config.numChannels);
            }
        }
        MediaFormat mediaFormat = codecStrategy.createMediaFormat(config);
        if (!codecStrategy.getMimeType().equals("audio/raw")) {
            // MediaCodecList(0) lists the regular codecs. The first encoder that has capabilities
            // for the MIME type and that CodecFormatAdjuster.applyFormat accepts wins, so list
            // order decides between candidates.
            MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
            Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
            int length = codecInfos.length;
            for (int i = 0; i < length; i++) {
                MediaCodecInfo mediaCodecInfo = codecInfos[i];
                if (mediaCodecInfo.isEncoder()) {
                    // getCapabilitiesForType throws IllegalArgumentException for a type the codec
                    // does not support, and the catch just moves on to the next codec.
                    try {
                        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(codecStrategy.getMimeType());
                        if (capabilities != null && CodecFormatAdjuster.applyFormat(capabilities, config, mediaFormat)) {
                            String name = mediaCodecInfo.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            CodecSession codecAudioEncoder = new CodecSession(config, codecStrategy, mediaFormat, listener, name);
                            return new Pair(codecAudioEncoder, mediaFormat);
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            String message = "No codec found for given config " + mediaFormat + ". You should try with other values.";
            throw new Exception(message);
        }
        // On the raw path the config is overwritten from the format. Bitrate is copied only when
        // present because getInteger throws on a missing key.
        config.sampleRate = mediaFormat.getInteger("sample-rate");
        config.numChannels = mediaFormat.getInteger("channel-count");
        if (mediaFormat.containsKey("bitrate")) {
            config.bitRate = mediaFormat.getInteger("bitrate");
        }
        AudioEncoder audioEncoder = new AudioEncoder(config, codecStrategy, mediaFormat, listener);
        return new Pair(audioEncoder, mediaFormat);
    }
}
