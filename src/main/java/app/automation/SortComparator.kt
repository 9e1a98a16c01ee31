package app.automation

import android.view.accessibility.AccessibilityWindowInfo

class SortComparator(
    val mode: Int
) : Comparator<Any?> {
    override fun compare(p0: Any?, p1: Any?): Int {
        when (mode) {
            0 -> {
                // 焦点或活动窗口排在前面
                val rightActive = (p1 as AccessibilityWindowInfo).run { isFocused || isActive }
                val leftActive = (p0 as AccessibilityWindowInfo).run { isFocused || isActive }
                // Arguments are swapped because false < true, which puts active windows first.
                // Ties return 0, so a stable sort keeps their original order.
                return rightActive.compareTo(leftActive)
            }

            // Restriction sources (AssistantSourceMapper) by assistant id, so stored and requested rules compare alike.
            1 -> return (p0 as app.monitor.AppRestrictionSourceValue).assistantId
                .compareTo((p1 as app.monitor.AppRestrictionSourceValue).assistantId)

            // Usage events (UsageStatsPlugin) in time order; a stable sort keeps the system's order on ties.
            4 -> return (p0 as app.monitor.AppUsageEvent).timestamp.compareTo((p1 as app.monitor.AppUsageEvent).timestamp)

            // Usage totals (package to ms), longest first, then by package name.
            5 -> {
                val left = p0 as Map.Entry<String, Long>
                val right = p1 as Map.Entry<String, Long>
                val byTime = right.value.compareTo(left.value)
                return if (byTime != 0) byTime else left.key.compareTo(right.key)
            }

            else -> {
                // displayName must be present. A missing value fails the cast, and strings compare
                // by UTF-16 code units, case-sensitively.
                var v1: String = (p0 as Map<String, Any?>).get("displayName") as String
                var v2: String = (p1 as Map<String, Any?>).get("displayName") as String
                return v1.compareTo(v2)
            }
        }
    }
}
