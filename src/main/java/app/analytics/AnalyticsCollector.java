package app.analytics;

import androidx.media3.common.util.ListenerSet;

/** The player's analytics collector as the merged task code uses it: it sends an event to its listeners. */
public abstract class AnalyticsCollector {
    public ListenerSet<?> listeners;

    public abstract Object currentEventTime();

    public abstract void sendEvent(Object eventTime, int eventFlag, Object event);
}
