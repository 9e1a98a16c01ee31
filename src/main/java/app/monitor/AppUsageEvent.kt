package app.monitor

/** One usage event: the package, its UsageEvents type and when it happened. */
data class AppUsageEvent(val packageName: String, val eventType: Int, val timestamp: Long)
