package O5

/** Takes the values a flow emits, one at a time. */
interface h {
    suspend fun i(value: Any?)
}
