package app.bridge3;

import app.analytics.AnalyticsCollector;

/** The player's internal side; it reports to its analytics collector. */
public final class PlayerInternals {
    public AnalyticsCollector analytics;
}
