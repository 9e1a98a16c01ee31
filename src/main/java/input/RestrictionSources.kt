package input

import app.monitor.AppRestrictionSourceValue
import app.monitor.AppRestrictionValue

/** The sources of a restriction as the explanation card shows them: assistant name and message. */
object RestrictionSources {
    data class Source(val name: String, val message: String?)

    /** The rule's sources (already filtered to the active ones by withoutExpired). */
    fun active(rule: AppRestrictionValue): List<Source> =
        rule.sources.filterIsInstance<AppRestrictionSourceValue>().map { Source(it.assistantName, it.message) }
}
