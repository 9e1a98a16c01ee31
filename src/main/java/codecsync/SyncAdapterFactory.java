package codecsync;

import app.keyset.LocationHelper;
import codec.MediaCodecAdapter;
import codec.MediaCodecAdapterFactory;

import java.io.IOException;

/**
 * The synchronous codec-adapter factory (kind 10). The adapters themselves live in media3's
 * exoplayer module, which this build does not hold, so creating one fails with IOException.
 */
public final class SyncAdapterFactory implements MediaCodecAdapterFactory {
    public final int kind;

    public SyncAdapterFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public MediaCodecAdapter createMediaCodecAdapter(LocationHelper configuration) throws IOException {
        throw new IOException("No synchronous MediaCodec adapter in this build");
    }
}
