package app.analytics;

/** A notification sent through a thread-bound dispatcher; the kind says which one. */
public final class AnalyticsNotification {
    public final int kind;

    public AnalyticsNotification(int kind) {
        this.kind = kind;
    }
}
