package app.automation;

/**
 * In its location role, the state of one location request: cache lists the Supplier2 cleanups to
 * cancel, ready is set once the request has delivered, and context holds the LocationUpdates to
 * stop when it ends (LocationHelper.notifyLocationResult).
 */
public class NodeTreeSnapshotter {
    public Object cache = new java.util.ArrayList();
    public boolean ready;
    public Object context;

    // In its codec-adapter factory role: the thread suppliers of the asynchronous adapter.
    public Object primarySupplier;
    public Object secondarySupplier;
    public boolean asyncPlaybackBufferEnabled;

    public NodeTreeSnapshotter() {
    }

    /**
     * The asynchronous adapters live in media3's exoplayer module, which this build does not hold,
     * so creating one fails with IOException.
     */
    public codec.MediaCodecAdapter createMediaCodecAdapter(app.keyset.LocationHelper configuration)
            throws java.io.IOException {
        throw new java.io.IOException("No asynchronous MediaCodec adapter in this build");
    }
}
