package dispatch

/**
 * Limits how often the restriction service sends one package home. `primary` holds the last
 * time each package was sent home, `secondary` the packages sent home that may still need the
 * explanation card. The kind picks the minimum gap in seconds / 10 (12: 1.2 s).
 */
class RestrictionBlockTracker(kind: Int) {
    @JvmField
    val primary: Any = LinkedHashMap<String, Long>()

    @JvmField
    val secondary: Any = LinkedHashSet<String>()

    private val minimumGapMs = kind * 100L

    @Suppress("UNCHECKED_CAST")
    fun tryAcquire(packageName: String, now: Long): Boolean {
        val last = primary as LinkedHashMap<String, Long>
        val previous = last[packageName]
        if (previous != null && now - previous in 0 until minimumGapMs) return false
        last[packageName] = now
        return true
    }
}
