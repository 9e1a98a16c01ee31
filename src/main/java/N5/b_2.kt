package N5

/** Iterates the values of channel [m]: [b] waits for the next one and leaves it in [k]. */
class b_2(@JvmField val m: r_2) {
    private val iterator = m.channel.iterator()

    @JvmField
    var k: Any? = g_2.p

    /** False once the channel is closed and empty; a channel closed with a failure throws it. */
    suspend fun b(): Boolean {
        val hasNext = iterator.hasNext()
        k = if (hasNext) iterator.next() else g_2.l
        return hasNext
    }
}
