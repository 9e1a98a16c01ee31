// Stand-in for androidx.health.connect.client.aggregate AggregateMetric and AggregationResult (Health Connect
// client 1.1.0-alpha07). A metric computes its value from the records of the range; null means no data.
package androidx.health.connect.client.aggregate

import androidx.health.connect.client.records.Record
import androidx.health.connect.client.time.TimeRangeFilter

class AggregateMetric<T : Any> internal constructor(
    internal val compute: (List<Record>, TimeRangeFilter) -> T?,
)

class AggregationResult internal constructor(private val values: Map<AggregateMetric<*>, Any?>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(metric: AggregateMetric<T>): T? = values[metric] as T?
}
