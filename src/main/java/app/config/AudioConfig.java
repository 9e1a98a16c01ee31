package app.config;

import android.media.AudioDeviceInfo;

/**
 * Settings of one recording. AudioEncoderFactory rewrites numChannels, sampleRate and bitRate to
 * what the chosen encoder accepts; AudioRouter applies the audio fields and later undoes them.
 */
public final class AudioConfig {
    /** Only its ordinal is read: it picks the codec strategy. */
    public Enum<?> encoderType;
    public int numChannels;
    public int sampleRate;
    public int bitRate;
    public String codecName;
    /** Input device; null lets the factory probe the default route. */
    public AudioDeviceInfo device;
    /** AudioManager mode to set; 0 leaves the mode alone. */
    public int audioMode;
    public FocusMode focusMode = FocusMode.NONE;
    public boolean muteStreams;
    public boolean speakerphone;
}
