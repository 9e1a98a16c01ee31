// Stand-in for androidx.health.connect.client.time.TimeRangeFilter (Health Connect client 1.1.0-alpha07):
// a range between two instants; a missing end is open.
package androidx.health.connect.client.time

import java.time.Duration
import java.time.Instant

class TimeRangeFilter(val startTime: Instant?, val endTime: Instant?) {
    fun contains(time: Instant): Boolean =
        (startTime == null || !time.isBefore(startTime)) && (endTime == null || time.isBefore(endTime))

    fun overlaps(start: Instant, end: Instant): Boolean =
        (endTime == null || start.isBefore(endTime)) && (startTime == null || end.isAfter(startTime))

    fun overlap(start: Instant, end: Instant): Duration {
        val from = if (startTime != null && startTime.isAfter(start)) startTime else start
        val to = if (endTime != null && endTime.isBefore(end)) endTime else end
        return if (to.isAfter(from)) Duration.between(from, to) else Duration.ZERO
    }

    companion object {
        @JvmStatic
        fun between(startTime: Instant, endTime: Instant): TimeRangeFilter {
            require(startTime.isBefore(endTime)) { "end time needs be after start time" }
            return TimeRangeFilter(startTime, endTime)
        }
    }
}
