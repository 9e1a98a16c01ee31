package media;

/**
 * The periods a player plays, each known by a uid.
 */
public interface PlaybackTimeline {

    boolean isEmpty();

    Object getUidOfPeriod(int periodIndex);

    // Fills period with the period at periodIndex and returns it.
    PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean withUid);

    // The index of the period with this uid, or -1.
    int getIndexOfPeriod(Object uid);
}
