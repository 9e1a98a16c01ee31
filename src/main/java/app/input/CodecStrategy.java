/*
 * Per-format strategy that builds a MediaFormat from an AudioConfig, creates a CodecWrapper for a
 * named codec and reports its MIME type; a transform is not required by default.
 */
package app.input;

import android.media.MediaFormat;

import java.io.IOException;

import app.mediacodec.CodecWrapper;
import app.config.AudioConfig;

public abstract class CodecStrategy {
    public abstract MediaFormat createMediaFormat(AudioConfig audioConfig);

    public abstract CodecWrapper createCodec(MediaFormat mediaFormat, String name) throws IOException, IllegalAccessException;

    public abstract String getMimeType();

    public boolean isTransformRequired(AudioConfig audioConfig) {
        return false;
    }
}
