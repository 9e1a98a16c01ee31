package O5

/** A collector that may not take values any more: every emit throws [k]. */
class y_2(@JvmField val k: Throwable) : h {
    override suspend fun i(value: Any?) {
        throw k
    }
}
