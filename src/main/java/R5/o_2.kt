package R5

import app.dispatch.LockFreeLinkedListNode

/** Marker a removed node keeps as its next link; [ref] is the successor it had when removed. */
class o_2(@JvmField val ref: LockFreeLinkedListNode) {
    override fun toString(): String = "Removed[$ref]"
}
