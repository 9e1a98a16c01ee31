package O5

/** A flow: [b] sends its values to the collector. */
interface g_2 {
    suspend fun b(collector: h)
}
