package N5

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import java.util.concurrent.CancellationException

/** A channel (on kotlinx's [Channel]) whose values are received through [b_2]. */
open class r_2(@JvmField val channel: Channel<Any?>) : u_2 {
    /** The buffered channel the values are read from: this one. */
    val n: r_2 get() = this

    override fun a(cause: CancellationException?) = channel.cancel(cause)

    /** What a receive from the closed channel throws. */
    fun p(): Throwable = ClosedReceiveChannelException("Channel was closed")
}
