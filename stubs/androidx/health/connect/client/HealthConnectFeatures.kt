// Stand-in for androidx.health.connect.client.HealthConnectFeatures (Health Connect client 1.1.0-alpha07):
// the feature status the app reads for reading in the background.
package androidx.health.connect.client

interface HealthConnectFeatures {
    fun getFeatureStatus(feature: Int): Int

    companion object {
        const val FEATURE_READ_HEALTH_DATA_IN_BACKGROUND = 1
        const val FEATURE_STATUS_UNAVAILABLE = 1
        const val FEATURE_STATUS_AVAILABLE = 2
    }
}
