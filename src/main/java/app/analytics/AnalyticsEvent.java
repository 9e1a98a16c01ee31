package app.analytics;

/** An analytics event to send to the collector's listeners; the kind says which one. */
public final class AnalyticsEvent {
    public final int kind;

    public AnalyticsEvent(int kind) {
        this.kind = kind;
    }
}
