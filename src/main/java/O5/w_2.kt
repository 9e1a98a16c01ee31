package O5

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

object w_2 {

    @JvmField
    val a = A3.e_2(2, "NONE", false)

    @JvmField
    val b = A3.e_2(2, "PENDING", false)

    /** Runs the handler; if it fails with something other than [cause], [cause] is attached as suppressed. */
    @JvmStatic
    suspend fun a(channel: y_2, handler: K.q_2, cause: Throwable?) {
        try {
            handler.g(channel, cause)
        } catch (e: Throwable) {
            // addSuppressed throws if a throwable is added to itself, so the handler rethrowing
            // cause unchanged must be skipped.
            cause?.let { if (it !== e) e.addSuppressed(it) }
            throw e
        }
    }

    /** Emits every element of the channel to the consumer, cancelling the channel afterwards when requested. */
    @JvmStatic
    suspend fun b(consumer: h, channel: N5.r_2, cancelOnCompletion: Boolean) {
        val receiveChannel: N5.u_2 = channel
        // Thrown before the iterator is created, so no element is taken from the channel.
        if (consumer is y_2) throw consumer.k
        try {
            val iterator = N5.b_2(channel.n)
            while (iterator.b()) {
                val element = iterator.k
                if (element === N5.g_2.p) {
                    throw IllegalStateException("`hasNext()` has not been invoked")
                }
                // The cached element is reset after each read, so a second read without another
                // b() call reaches the check above.
                iterator.k = N5.g_2.p
                if (element === N5.g_2.l) {
                    throw iterator.m.p()
                }
                consumer.i(element)
            }
        } catch (e: Throwable) {
            if (cancelOnCompletion) {
                // The channel is always cancelled with a CancellationException, and a different
                // failure becomes its cause. The original e is still what propagates.
                val cause2 = e as? CancellationException
                    ?: CancellationException("Channel was consumed, consumer had failed").apply {
                        initCause(e)
                    }
                receiveChannel.a(cause2)
            }
            throw e
        }
        if (cancelOnCompletion) {
            receiveChannel.a(null)
        }
    }

    /** Collects the flow and returns the value left in the holder; an abort raised by [valueCollector] ends collection normally. */
    @JvmStatic
    suspend fun c(collector: g_2): Any? {
        val holder = Ref.ObjectRef<Any?>()
        val valueCollector = K.y_2(1, holder)
        try {
            collector.b(valueCollector)
        } catch (e: P5.a_2) {
            // Only the abort raised by this call's own collector ends collection. One raised by
            // any other collector propagates.
            if (e.k !== valueCollector) throw e
        }
        return holder.element
    }
}
