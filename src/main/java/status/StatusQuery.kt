package status

import androidx.work.impl.WorkManagerImpl
import java.util.concurrent.CompletableFuture

/** The states of the work under a unique name, read from WorkManager's database. */
class StatusQuery(private val scheduler: WorkManagerImpl, private val uniqueName: String) : Runnable {
    /** `state` is WorkInfo.State ordinal + 1 (1 enqueued, 2 running). */
    class Status(val state: Int)

    val future = CompletableFuture<List<Status>>()

    override fun run() {
        try {
            val specs = scheduler.workDatabase.workSpecDao().getWorkStatusPojoForName(uniqueName)
            future.complete(specs.map { Status(it.state.ordinal + 1) })
        } catch (e: Throwable) {
            future.completeExceptionally(e)
        }
    }
}
