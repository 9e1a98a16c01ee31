package worker

import androidx.work.Data

/** A task's input for the worker: the values as WorkManager Data. */
class WorkData(values: Map<String, Any?>) {
    @JvmField
    val data: Data = Data(values)

    companion object {
        /** Serializes the input; throws IllegalStateException when it is over WorkManager's 10 KB. */
        @JvmStatic
        fun serialize(workData: WorkData): ByteArray = Data.toByteArrayInternal(workData.data)
    }
}
