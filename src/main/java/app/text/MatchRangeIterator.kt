/*
 * Yields the ranges of input.text that lie between matches of input.spec, computing each lazily in
 * calcNext when hasNext or next finds the state UNINITIALIZED. The last range always runs to the
 * end of the text, and a positive input.limit caps how many ranges come out.
 */
package app.text


internal class MatchRangeIterator(private val input: TextInput) : Iterator<IntRange> {
    private var state = UNINITIALIZED
    private var currentRange: IntRange? = null
    private var nextSearchIndex: Int = 0.coerceIn(0, input.text.length)
    private var nextState: Int = nextSearchIndex
    private var counter = 0

    private fun calcNext() {
        if (nextState < 0) {
            state = DONE
            currentRange = null
            return
        }

        // With limit 2, the first call finds a match; the second sees counter reach 2 and returns
        // the rest of the text.
        if (input.limit > 0 && ++counter >= input.limit || nextState > input.text.length) {
            currentRange = IntRange(nextSearchIndex, input.text.lastIndex)
            nextState = -1
        } else {
            val match = input.spec.find(input.text, nextState)
            if (match == null) {
                currentRange = IntRange(nextSearchIndex, input.text.lastIndex)
                nextState = -1
            } else {
                val (index, length) = match
                currentRange = nextSearchIndex until index
                nextSearchIndex = index + length
                // An empty match moves the next search one character on, so the same position is
                // not matched forever.
                nextState = nextSearchIndex + if (length == 0) 1 else 0
            }
        }

        state = READY
    }

    override fun hasNext(): Boolean {
        if (state == UNINITIALIZED)
            calcNext()
        return state == READY
    }

    override fun next(): IntRange {
        if (state == UNINITIALIZED)
            calcNext()
        if (state == DONE)
            throw NoSuchElementException()
        val answer = currentRange!!
        currentRange = null
        state = UNINITIALIZED
        return answer
    }

    companion object {
        const val UNINITIALIZED = -1
        const val READY = 1
        const val DONE = 0
    }
}
