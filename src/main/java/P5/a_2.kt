package P5

import java.util.concurrent.CancellationException

/** Thrown by a collector ([k]) that needs no more values: it ends the flow's collection. */
class a_2(@JvmField val k: Any) : CancellationException("Flow was aborted, no more elements needed")
