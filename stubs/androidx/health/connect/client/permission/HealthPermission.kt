// Stand-in for androidx.health.connect.client.permission.HealthPermission (Health Connect client 1.1.0-alpha07):
// the read permission of each record type the app reads.
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import kotlin.reflect.KClass

class HealthPermission private constructor() {
    companion object {
        private val names = mapOf<KClass<out Record>, String>(
            StepsRecord::class to "STEPS",
            HeartRateRecord::class to "HEART_RATE",
            SleepSessionRecord::class to "SLEEP",
            ExerciseSessionRecord::class to "EXERCISE",
        )

        @JvmStatic
        fun getReadPermission(recordType: KClass<out Record>): String =
            "android.permission.health.READ_" + (names[recordType] ?: throw IllegalArgumentException("Given recordType is not valid : $recordType"))
    }
}
