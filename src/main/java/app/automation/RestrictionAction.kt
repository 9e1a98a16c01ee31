package app.automation

import kotlin.coroutines.Continuation

/** Kind 1 syncs the app restrictions, kind 0 only checks them against the stored ones. */
class RestrictionAction(
    private val holder: ServiceHolder,
    private val restrictions: List<*>,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        @Suppress("UNCHECKED_CAST")
        val runner = ActionListRunner(holder as CapabilityBridge, restrictions as List<Map<String, Any>>)
        return if (kind == 1) runner.runSync() else runner.runRestrictions()
    }
}
