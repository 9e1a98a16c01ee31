package codec;

import app.keyset.LocationHelper;

import java.io.IOException;

/**
 * Builds a codec adapter for one codec configuration (LocationHelper in its configuration role).
 */
public interface MediaCodecAdapterFactory {
    MediaCodecAdapter createMediaCodecAdapter(LocationHelper configuration) throws IOException;
}
