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
