package usage

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import app.screen.dispatch.DispatchConfig
import worker.WorkData
import java.util.concurrent.TimeUnit

/*
 * The names the workmanager call handler uses for a request builder and the scheduler (the
 * builder's own spec and tags are internal to work-runtime): each goes through the public builder.
 */

/** A write-only view of a request's spec. */
class WorkSpecView(private val builder: WorkRequest.Builder<*, *>) {
    var input: WorkData? = null
        set(value) {
            field = value
            if (value != null) builder.setInputData(value.data)
        }

    var constraints: Constraints? = null
        set(value) {
            field = value
            if (value != null) builder.setConstraints(value)
        }

    var expedited: Boolean = false

    /** OutOfQuotaPolicy ordinal + 1; applied when the request is expedited. */
    var outOfQuotaPolicy: Int = 0
        set(value) {
            field = value
            if (expedited && value > 0) builder.setExpedited(OutOfQuotaPolicy.values()[value - 1])
        }
}

val WorkRequest.Builder<*, *>.spec: WorkSpecView get() = WorkSpecView(this)

class TagSet(private val builder: WorkRequest.Builder<*, *>) {
    fun add(tag: String): Boolean {
        builder.addTag(tag)
        return true
    }
}

val WorkRequest.Builder<*, *>.tags: TagSet get() = TagSet(this)

fun <B : WorkRequest.Builder<B, *>> WorkRequest.Builder<B, *>.setInitialDelaySeconds(seconds: Long): B =
    setInitialDelay(seconds, TimeUnit.SECONDS)

fun WorkRequest.Builder<*, *>.setBackoff(delayMillis: Long, policy: BackoffPolicy) {
    setBackoffCriteria(policy, delayMillis, TimeUnit.MILLISECONDS)
}

/** `policy` is ExistingPeriodicWorkPolicy ordinal + 1. */
fun WorkManagerImpl.enqueueUniquePeriodic(name: String, policy: Int, request: PeriodicWorkRequest) {
    enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.values()[policy - 1], request)
}

val WorkManagerImpl.taskExecutor: DispatchConfig get() = DispatchConfig(workTaskExecutor)
