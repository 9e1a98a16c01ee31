package app.automation

import kotlin.coroutines.Continuation

/**
 * App steps by kind: 0 loads the launcher icon, 1 opens the app and checks it came to the front,
 * 2 moves it out of the foreground.
 */
class AppAction(
    private val holder: ServiceHolder,
    private val packageName: String,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = ForegroundVerifier(holder as CapabilityBridge, packageName, kind)()
}
