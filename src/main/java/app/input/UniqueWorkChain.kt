package app.input

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl

/** One-off requests enqueued as unique work; `policy` is ExistingWorkPolicy ordinal + 1. */
class UniqueWorkChain(
    private val scheduler: WorkManagerImpl,
    private val name: String,
    private val policy: Int,
    private val requests: List<OneTimeWorkRequest>,
    kind: Int,
) {
    fun enqueue() {
        scheduler.enqueueUniqueWork(name, ExistingWorkPolicy.values()[policy - 1], requests)
    }
}
