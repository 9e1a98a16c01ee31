package app.automation

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Answers a pending method call with a boolean, either called directly or resumed as a
 * continuation (the restriction service resumes its waiters). Kind 2: `waitForAppRestrictionService`.
 */
class BiCallback(
    private val result: MethodChannel.Result,
    private val kind: Int,
) : (Boolean) -> Unit, Continuation<Boolean> {

    override val context: CoroutineContext get() = EmptyCoroutineContext

    override fun invoke(value: Boolean) {
        result.success(value)
    }

    override fun resumeWith(result: Result<Boolean>) {
        invoke(result.getOrDefault(false))
    }
}
