// Stand-in for androidx.health.connect.client.request ReadRecordsRequest and AggregateRequest (Health Connect
// client 1.1.0-alpha07): which records, in which time range, from which apps (none named: all).
package androidx.health.connect.client.request

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.time.TimeRangeFilter
import kotlin.reflect.KClass

class ReadRecordsRequest<T : Record>(
    val recordType: KClass<T>,
    val timeRangeFilter: TimeRangeFilter,
    val dataOriginFilter: Set<DataOrigin> = emptySet(),
    val ascendingOrder: Boolean = true,
    val pageSize: Int = 1000,
    val pageToken: String? = null,
) {
    internal fun matches(record: Record): Boolean = selects(timeRangeFilter, dataOriginFilter, record)
}

class AggregateRequest(
    val metrics: Set<AggregateMetric<*>>,
    val timeRangeFilter: TimeRangeFilter,
    val dataOriginFilter: Set<DataOrigin> = emptySet(),
) {
    internal fun matches(record: Record): Boolean = selects(timeRangeFilter, dataOriginFilter, record)
}

private fun selects(range: TimeRangeFilter, origins: Set<DataOrigin>, record: Record): Boolean =
    range.overlaps(record.startTime, record.endTime) &&
        (origins.isEmpty() || record.metadata.dataOrigin in origins)
