package app.automation

import app.text.LocationUpdates
import callbacks.Supplier2

/** A location request under ServiceHolder's names for the fields of [NodeTreeSnapshotter]. */
class LocationRequestState : NodeTreeSnapshotter() {

    /** Runs once the request has ended. */
    var onFinish: () -> Unit = {}
        set(value) {
            field = value
            context = LocationUpdates { value() }
        }

    @Suppress("UNCHECKED_CAST")
    var cleanups: ArrayList<Supplier2>
        get() = cache as ArrayList<Supplier2>
        set(value) {
            cache = value
        }

    val finished: Boolean get() = ready

    fun addCleanup(block: () -> Unit) {
        cleanups.add(Supplier2 { block() })
    }
}
