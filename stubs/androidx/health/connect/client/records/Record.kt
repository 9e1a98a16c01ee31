// Stand-in for the record types of androidx.health.connect.client.records (Health Connect client 1.1.0-alpha07):
// Record, and the four interval records the app reads, with the members it calls and their aggregate metrics.
package androidx.health.connect.client.records

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.metadata.Metadata
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset

interface Record {
    val metadata: Metadata
    val startTime: Instant
    val endTime: Instant
}

class StepsRecord(
    override val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val count: Long,
    override val metadata: Metadata,
) : Record {
    companion object {
        @JvmField
        val COUNT_TOTAL: AggregateMetric<Long> = AggregateMetric { records, _ ->
            records.filterIsInstance<StepsRecord>().takeIf { it.isNotEmpty() }?.sumOf { it.count }
        }
    }
}

class HeartRateRecord(
    override val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val samples: List<Sample>,
    override val metadata: Metadata,
) : Record {
    class Sample(val time: Instant, val beatsPerMinute: Long)

    companion object {
        /** The average of the samples inside the range. */
        @JvmField
        val BPM_AVG: AggregateMetric<Long> = AggregateMetric { records, range ->
            records.filterIsInstance<HeartRateRecord>().flatMap { it.samples }
                .filter { range.contains(it.time) }
                .takeIf { it.isNotEmpty() }?.let { samples -> samples.sumOf { it.beatsPerMinute } / samples.size }
        }
    }
}

class SleepSessionRecord(
    override val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    override val metadata: Metadata,
) : Record {
    companion object {
        /** The time asleep inside the range. */
        @JvmField
        val SLEEP_DURATION_TOTAL: AggregateMetric<Duration> = AggregateMetric { records, range ->
            records.filterIsInstance<SleepSessionRecord>().takeIf { it.isNotEmpty() }
                ?.fold(Duration.ZERO) { total, record -> total.plus(range.overlap(record.startTime, record.endTime)) }
        }
    }
}

class ExerciseSessionRecord(
    override val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val exerciseType: Int,
    override val metadata: Metadata,
) : Record
