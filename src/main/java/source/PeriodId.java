package source;

import java.util.Objects;

/**
 * Identifies a media period: its uid and, for an ad, the ad group and the ad within it; for
 * content (adGroupIndex -1), the ad group that follows it.
 */
public final class PeriodId {
    public final Object uid;
    public final int adGroupIndex;
    public final int adIndexInGroup;
    public final int nextAdGroupIndex;

    public PeriodId(Object uid, int adGroupIndex, int adIndexInGroup, int nextAdGroupIndex) {
        this.uid = uid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInGroup = adIndexInGroup;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PeriodId)) {
            return false;
        }
        PeriodId that = (PeriodId) o;
        return uid.equals(that.uid) && adGroupIndex == that.adGroupIndex
                && adIndexInGroup == that.adIndexInGroup && nextAdGroupIndex == that.nextAdGroupIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, adGroupIndex, adIndexInGroup, nextAdGroupIndex);
    }
}
