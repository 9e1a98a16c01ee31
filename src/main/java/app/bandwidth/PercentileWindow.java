package app.bandwidth;

import java.util.ArrayList;

/** A sliding window of weighted samples for percentile estimates. */
public final class PercentileWindow {
    public final ArrayList<Object> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextSampleIndex;
    public int totalWeight;
}
