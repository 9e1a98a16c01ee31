package app.automation

internal class ActionListRunner(
    private val context: CapabilityBridge,
    private val actions: List<Map<String, Any>>,
) {
    /**
     * Both entry points pass the same action list; this one syncs the restrictions.
     */
    suspend fun runSync(): Any? {
        val access = context.accessibilityHelper
        return access.syncRestrictions(actions)
    }

    /**
     * This one only compares the list with the stored restrictions.
     */
    suspend fun runRestrictions(): Any? {
        val access = context.accessibilityHelper
        return access.restrictionsMatchStored(actions)
    }
}
