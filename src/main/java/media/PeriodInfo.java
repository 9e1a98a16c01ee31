package media;

/**
 * One period of a timeline: where it starts in its window and the start times of its ad groups
 * (Long.MIN_VALUE marks a postroll).
 */
public class PeriodInfo {
    public long windowOffsetUs;
    public long[] adGroupTimesUs = new long[0];

    // The first ad group that starts after positionUs (a postroll always does), or -1.
    public int getAdGroupIndexAfterPositionUs(long positionUs) {
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            long time = adGroupTimesUs[i];
            if (time == Long.MIN_VALUE || time > positionUs) {
                return i;
            }
        }
        return -1;
    }
}
