package app.bridge3;

/**
 * Supplies the threads of an asynchronous codec adapter for one track type: kind 4 the callback
 * thread, kind 5 the queueing thread.
 */
public final class CodecSupplier {
    public final int trackType;
    public final int kind;

    public CodecSupplier(int trackType, int kind) {
        this.trackType = trackType;
        this.kind = kind;
    }
}
