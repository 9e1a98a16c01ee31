package N5

import java.util.concurrent.CancellationException

/** A channel values are received from; [a] cancels it. */
interface u_2 {
    fun a(cause: CancellationException?)
}
