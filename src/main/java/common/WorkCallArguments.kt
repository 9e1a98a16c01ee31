package common

import androidx.fragment.app.D0_2
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OutOfQuotaPolicy
import io.flutter.plugin.common.MethodCall
import workcall.BackoffPolicyConfig
import workcall.TaskKind
import java.util.Locale

/** The task options of a workmanager registration call. */
object WorkCallArguments {
    /** Missing or unknown values mean no constraint. */
    @JvmStatic
    fun constraintsConfig(call: MethodCall): Constraints {
        val network = call.argument<String>("networkType")?.let { name ->
            runCatching { NetworkType.values()[D0_2.E(name.uppercase(Locale.ROOT)) - 1] }.getOrNull()
        } ?: NetworkType.NOT_REQUIRED
        return Constraints.Builder()
            .setRequiredNetworkType(network)
            .setRequiresBatteryNotLow(call.argument<Boolean>("requiresBatteryNotLow") == true)
            .setRequiresCharging(call.argument<Boolean>("requiresCharging") == true)
            .setRequiresDeviceIdle(call.argument<Boolean>("requiresDeviceIdle") == true)
            .setRequiresStorageNotLow(call.argument<Boolean>("requiresStorageNotLow") == true)
            .build()
    }

    /** OutOfQuotaPolicy ordinal + 1; 0 when the task is not expedited. */
    @JvmStatic
    fun outOfQuotaPolicy(call: MethodCall): Int {
        val name = call.argument<String>("outOfQuotaPolicy") ?: return 0
        return runCatching { OutOfQuotaPolicy.valueOf(name.uppercase(Locale.ROOT)).ordinal + 1 }.getOrDefault(0)
    }

    /** Null when no backoff is asked for; the delay is at least WorkManager's minimum (10 s). */
    @JvmStatic
    fun backOffPolicyConfig(call: MethodCall, kind: TaskKind): BackoffPolicyConfig? {
        val name = call.argument<String>("backoffPolicyType") ?: return null
        val policy = runCatching { BackoffPolicy.valueOf(name.uppercase(Locale.ROOT)) }.getOrNull() ?: return null
        val delay = call.argument<Number>("backoffDelayInMilliseconds")?.toLong() ?: 30_000L
        return BackoffPolicyConfig(policy, maxOf(delay, 10_000L))
    }
}
