/*
 * A state entry of a JobSupport that can take itself back out. detachFromJob loops over the
 * owner's current state: a list-holding Incomplete state means unlinking this node, this node
 * itself being the state means swapping in EMPTY_STATE, and anything else means there is nothing
 * to undo.
 */
package app.dispatch

import R5.o_2

/** A node in a [JobSupport]'s state that can remove itself from its job. */
public abstract class JobNode : LockFreeLinkedListNode(), SearchEngineSpec, Incomplete {
    /**
     * Must be assigned before detachFromJob, parent or toString run, since each reads it and an
     * unset lateinit throws.
     */
    public lateinit var job: JobSupport

    final override val isActive: Boolean get() = true
    final override val list: NodeList? get() = null
    open val parent: Job? get() = job

    abstract val isSingleton: Boolean

    abstract fun onCancelled(cause: Throwable?)

    final override fun detachFromJob() {
        val owner = job
        while (true) {
            val state = JobSupport.stateUpdater.get(owner)
            if (state !is JobNode) {
                // The job keeps its nodes in a list: unlink this node from it.
                if (state is Incomplete && state.list != null) {
                    while (true) {
                        val next = LockFreeLinkedListNode.k.get(this)
                        if (next is o_2) return
                        if (next === this) return
                        next as LockFreeLinkedListNode
                        var removed = LockFreeLinkedListNode.m.get(next) as o_2?
                        if (removed == null) {
                            removed = o_2(next)
                            LockFreeLinkedListNode.m.set(next, removed)
                        }
                        do {
                            // On a lost race the inner loop retries only while the value read for
                            // this node still equals next; once it changes, the outer loop reads
                            // it again.
                            if (LockFreeLinkedListNode.k.compareAndSet(this, next, removed)) {
                                next.f()
                                return
                            }
                        } while (LockFreeLinkedListNode.k.get(this) === next)
                    }
                }
                return
            }
            if (state !== this) return
            // This node is the job's whole state: replace it with the empty state.
            do {
                // If another thread changed the state first, the outer loop re-reads it and picks
                // the matching case.
                if (JobSupport.stateUpdater.compareAndSet(owner, state, DebugText.EMPTY_STATE)) return
            } while (JobSupport.stateUpdater.get(owner) === state)
        }
    }

    final override fun toString(): String = "${javaClass.simpleName}@${DebugText.hexAddress(this)}[job@${DebugText.hexAddress(job)}]"
}
