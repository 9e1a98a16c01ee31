package app.bandwidth;

import android.content.Context;

import androidx.media3.common.util.Clock;

/** The bandwidth meter's state that a network type change resets. */
public abstract class BandwidthEstimator {
    public Context context;
    public Clock clock;
    public int networkType;
    public boolean resetOnNetworkTypeChange;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytesTransferred;
    public long totalBytesTransferred;
    public long totalElapsedTimeMs;
    public PercentileWindow percentileWindow;

    public abstract long getInitialBitrateEstimate(int networkType);

    public abstract void maybeNotifyBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);
}
