package K

import kotlin.jvm.internal.Ref

/**
 * A collector that keeps values in [holder]. Kind 1 keeps the first value and then stops the flow
 * by throwing an abort that names this collector.
 */
class y_2(@JvmField val kind: Int, @JvmField val holder: Ref.ObjectRef<Any?>) : O5.h {
    override suspend fun i(value: Any?) {
        holder.element = value
        if (kind == 1) throw P5.a_2(this)
    }
}
