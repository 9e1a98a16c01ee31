package app.dispatch

import R5.o_2
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Node of a lock-free doubly linked list. A node is removed by swapping its next link ([k]) for an
 * [o_2] that wraps its successor (created once per successor and kept in [m]); the successor's [f]
 * then unlinks it from the live node before it.
 */
open class LockFreeLinkedListNode {
    @Volatile @JvmField var next: Any? = this
    @Volatile @JvmField var prev: LockFreeLinkedListNode = this
    @Volatile @JvmField var removedRef: Any? = null

    /**
     * Walks back from [prev] to the live node before this one, unlinking the removed nodes met on
     * the way, and stores it in [prev]. Returns null once this node is removed itself.
     */
    fun f(): LockFreeLinkedListNode? {
        val oldPrev = prev
        var node = oldPrev
        var last: LockFreeLinkedListNode? = null
        while (true) {
            val nodeNext = k.get(node)
            when {
                nodeNext === this -> {
                    if (oldPrev === node) return node
                    if (!PREV.compareAndSet(this, oldPrev, node)) return f()
                    return node
                }
                k.get(this) is o_2 -> return null
                nodeNext is o_2 -> {
                    if (last != null) {
                        // node is removed: point the live node before it at its successor.
                        if (!k.compareAndSet(last, node, nodeNext.ref)) return f()
                        node = last
                        last = null
                    } else {
                        node = node.prev
                    }
                }
                else -> {
                    last = node
                    node = nodeNext as LockFreeLinkedListNode
                }
            }
        }
    }

    companion object {
        @JvmField
        val k: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "next")

        @JvmField
        val m: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, Any::class.java, "removedRef")

        private val PREV: AtomicReferenceFieldUpdater<LockFreeLinkedListNode, LockFreeLinkedListNode> =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedListNode::class.java, LockFreeLinkedListNode::class.java, "prev")
    }
}
