package app.dispatch

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A job that [JobNode]s attach to. */
interface Job

/**
 * Holds a job's state: [DebugText.EMPTY_STATE] with no node, the single [JobNode] attached, or a
 * [NodeList] of them.
 */
open class JobSupport : Job {
    @Volatile @JvmField var state: Any? = DebugText.EMPTY_STATE

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<JobSupport, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(JobSupport::class.java, Any::class.java, "state")
    }
}

/** A state of a job that has not completed; [list] holds its nodes when it has several. */
interface Incomplete {
    val isActive: Boolean
    val list: NodeList?
}

/** Head of the list a job keeps its nodes in once it has more than one. */
class NodeList : LockFreeLinkedListNode(), Incomplete {
    override val isActive: Boolean get() = true
    override val list: NodeList get() = this
}

/** A handle that detaches its node from the job (the role of kotlinx.coroutines.DisposableHandle). */
interface SearchEngineSpec {
    fun detachFromJob()
}

object DebugText {
    /** The state of an active job with no node attached. */
    @JvmField
    val EMPTY_STATE: Incomplete = object : Incomplete {
        override val isActive: Boolean get() = true
        override val list: NodeList? get() = null
        override fun toString(): String = "Empty{Active}"
    }

    @JvmStatic
    fun hexAddress(value: Any): String = Integer.toHexString(System.identityHashCode(value))
}
