package app.bandwidth;

/** Listens for network type changes on behalf of a bandwidth meter. */
public final class BandwidthListener {
    public BandwidthEstimator meter;
}
