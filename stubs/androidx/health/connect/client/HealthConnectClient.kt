// Stand-in for androidx.health.connect.client.HealthConnectClient (Health Connect client 1.1.0-alpha07), which
// no registry we reach serves. Only the members the app calls. The client keeps the records inserted through
// insertRecords in memory, one store per provider package, shared by every client made for it, and answers
// readRecords and aggregate from them; granted permissions are the app's own granted health permissions.
package androidx.health.connect.client

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse

interface HealthConnectClient {
    val permissionController: PermissionController
    val features: HealthConnectFeatures

    suspend fun insertRecords(records: List<Record>): InsertRecordsResponse

    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T>

    suspend fun aggregate(request: AggregateRequest): AggregationResult

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        const val DEFAULT_PROVIDER_PACKAGE_NAME = "com.google.android.apps.healthdata"

        private val stores = HashMap<String, MutableList<Record>>()

        /** Below API 28 there is none; from API 34 the platform holds it; between, the provider app must be installed. */
        @JvmStatic
        fun getSdkStatus(context: Context, providerPackageName: String): Int {
            if (Build.VERSION.SDK_INT < 28) return SDK_UNAVAILABLE
            if (Build.VERSION.SDK_INT >= 34) return SDK_AVAILABLE
            return try {
                context.packageManager.getPackageInfo(providerPackageName, 0)
                SDK_AVAILABLE
            } catch (e: PackageManager.NameNotFoundException) {
                SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
            }
        }

        @JvmStatic
        fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient {
            when (getSdkStatus(context, providerPackageName)) {
                SDK_UNAVAILABLE -> throw UnsupportedOperationException("SDK version too low or running in a profile")
                SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> throw IllegalStateException("Service not available")
            }
            val store = synchronized(stores) { stores.getOrPut(providerPackageName) { ArrayList() } }
            return StoreClient(context.applicationContext ?: context, store)
        }
    }
}

private class StoreClient(val context: Context, val store: MutableList<Record>) : HealthConnectClient {
    override val permissionController: PermissionController = object : PermissionController {
        // Health permissions are runtime permissions of the app from API 34 on.
        override suspend fun getGrantedPermissions(): Set<String> {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            return (info.requestedPermissions ?: emptyArray()).filter {
                it.startsWith("android.permission.health.") &&
                    context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
            }.toSet()
        }
    }

    override val features: HealthConnectFeatures = object : HealthConnectFeatures {
        // Reading in the background came with the Android 15 platform module.
        override fun getFeatureStatus(feature: Int): Int =
            if (feature == HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_IN_BACKGROUND && Build.VERSION.SDK_INT >= 35) {
                HealthConnectFeatures.FEATURE_STATUS_AVAILABLE
            } else {
                HealthConnectFeatures.FEATURE_STATUS_UNAVAILABLE
            }
    }

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse = synchronized(store) {
        val ids = records.map { record ->
            store.add(record)
            (store.size - 1).toString()
        }
        InsertRecordsResponse(ids)
    }

    /** Records of the type that overlap the range, from the origins asked for, by start time, one page at a time. */
    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val matching = synchronized(store) {
            store.filter { request.recordType.isInstance(it) && request.matches(it) }
        }.sortedBy { it.startTime }.let { if (request.ascendingOrder) it else it.reversed() }
        val from = request.pageToken?.toInt() ?: 0
        val to = minOf(matching.size, from + request.pageSize)
        @Suppress("UNCHECKED_CAST")
        val page = matching.subList(from, to) as List<T>
        return ReadRecordsResponse(page, if (to < matching.size) to.toString() else null)
    }

    override suspend fun aggregate(request: AggregateRequest): AggregationResult {
        val records = synchronized(store) { store.filter { request.matches(it) } }
        return AggregationResult(request.metrics.associateWith { it.compute(records, request.timeRangeFilter) }.filterValues { it != null })
    }
}
