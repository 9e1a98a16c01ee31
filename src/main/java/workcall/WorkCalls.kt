package workcall

import androidx.work.Constraints

/** The workmanager plugin's method names on its foreground channel. */
enum class AddressValidators(val kind: String?) {
    InitializeMethod("initialize"),
    RegisterOneOffTaskMethod("registerOneOffTask"),
    RegisterPeriodicTaskMethod("registerPeriodicTask"),
    PruneMethod("isScheduledByUniqueName"),
    CancelTaskByUniqueNameMethod("cancelTaskByUniqueName"),
    CancelTaskByTagMethod("cancelTaskByTag"),
    CancelAllTasksMethod("cancelAllTasks"),
    UNKNOWN(null),
}

enum class TaskKind { ONE_OFF, PERIODIC }

/** A backoff for a task: the delay and the policy. */
class BackoffPolicyConfig(val backoffPolicy: androidx.work.BackoffPolicy, val backoffDelayMillis: Long)

sealed class WorkCallRequest

class CallbackHandleRequest(val handle: Long, val isInDebugMode: Boolean) : WorkCallRequest()

/** A task to register; registering needs `initialize` first. */
sealed class InvalidRequestBase : WorkCallRequest()

class OneOffTaskRequest(
    val isInDebugMode: Boolean,
    val uniqueName: String,
    val taskName: String,
    val tag: String?,
    /** ExistingWorkPolicy ordinal + 1. */
    val existingWorkPolicy: Int,
    val initialDelaySeconds: Long,
    val constraintsConfig: Constraints,
    val backoffPolicyConfig: BackoffPolicyConfig?,
    /** OutOfQuotaPolicy ordinal + 1, 0 for a task that is not expedited. */
    val outOfQuotaPolicy: Int,
    val inputData: String?,
) : InvalidRequestBase()

class PeriodicTaskRequest(
    val isInDebugMode: Boolean,
    val uniqueName: String,
    val taskName: String,
    val tag: String?,
    /** ExistingPeriodicWorkPolicy ordinal + 1. */
    val existingWorkPolicy: Int,
    val frequencyInSeconds: Long,
    val flexIntervalInSeconds: Long,
    val initialDelaySeconds: Long,
    val constraintsConfig: Constraints,
    val backoffPolicyConfig: BackoffPolicyConfig?,
    val outOfQuotaPolicy: Int,
    val inputData: String?,
) : InvalidRequestBase()

class PruneUniqueWorkRequest(val uniqueName: String) : WorkCallRequest()

sealed class CancelRequest : WorkCallRequest()

class CancelUniqueWorkRequest(val uniqueName: String) : CancelRequest()

class CancelByTagRequest(val tag: String) : CancelRequest()

object CancelAllRequest : CancelRequest()

class InvalidRequest : WorkCallRequest()

object NotImplementedRequest : WorkCallRequest()
