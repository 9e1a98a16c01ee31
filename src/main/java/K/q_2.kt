package K

/** Runs when a flow completes, with the collector and the failure that ended it (null if none). */
interface q_2 {
    suspend fun g(collector: O5.h, cause: Throwable?)
}
