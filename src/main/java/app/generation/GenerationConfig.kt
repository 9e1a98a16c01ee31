package app.generation

import app.mediasession.RecordComparator
import app.translation.Candidate
import app.translation.CandidateComparator
import app.translation.Hypothesis
import app.translation.NextBeamState
import java.nio.FloatBuffer
import java.util.PriorityQueue
import kotlin.math.exp
import kotlin.math.ln

/**
 * Beam search over the decoder's logits, one token per step. Kotlin so that Translator can name
 * the constructor arguments; the fields stay plain for Java (CandidateComparator reads vocabSize).
 */
class GenerationConfig(
    @JvmField val vocabSize: Int,
    @JvmField val eosTokenId: Int,
    @JvmField val padTokenId: Int,
    @JvmField val numBeams: Int
) {
    /** Running hypotheses, one decoder row each. One empty beam before the first step. */
    @JvmField
    var beams: List<Hypothesis> = listOf(Hypothesis(IntArray(0), 0.0))

    /** Hypotheses that ended with the end token, best first. */
    private val finished = ArrayList<Hypothesis>()

    /**
     * Scores every token of every beam (sum of log-probabilities), keeps the best numBeams
     * continuations and returns which beam each came from and its token. completed holds the
     * tokens of the best finished hypothesis (without the end token) once no running beam can
     * beat it: log-probabilities only lower a score.
     */
    fun step(logits: FloatBuffer): NextBeamState {
        val current = beams
        // One row per beam; a row may hold several positions, the last vocabSize values are the
        // newest one.
        val rowLength = logits.limit() / current.size
        val keep = 2 * numBeams
        // Ascending order, so the head is the weakest kept candidate. On equal scores the
        // comparator puts the higher parent * vocabSize + token first, so that one is dropped first.
        val best = PriorityQueue<Candidate>(keep + 1, CandidateComparator(RecordComparator(2), this))
        for (parent in current.indices) {
            val start = parent * rowLength + rowLength - vocabSize
            var max = Float.NEGATIVE_INFINITY
            for (token in 0 until vocabSize) max = maxOf(max, logits.get(start + token))
            var sum = 0.0
            for (token in 0 until vocabSize) sum += exp((logits.get(start + token) - max).toDouble())
            val logSum = max + ln(sum)
            val base = current[parent].score
            for (token in 0 until vocabSize) {
                // Padding is never generated.
                if (token == padTokenId) continue
                val score = base + logits.get(start + token) - logSum
                // A score below the weakest of a full queue cannot enter; equal ones are compared.
                if (best.size == keep && score < best.peek().score) continue
                best.add(Candidate(parent, token, score))
                if (best.size > keep) best.poll()
            }
        }
        val ranked = ArrayList<Candidate>(best.size)
        while (best.isNotEmpty()) ranked.add(best.poll())
        ranked.reverse()

        val next = ArrayList<Hypothesis>(numBeams)
        val parents = ArrayList<Int>(numBeams)
        val tokens = ArrayList<Long>(numBeams)
        for ((rank, candidate) in ranked.withIndex()) {
            if (next.size == numBeams) break
            val from = current[candidate.parent]
            if (candidate.token == eosTokenId) {
                // An end token counts only while it ranks among the best numBeams.
                if (rank < numBeams) finished.add(Hypothesis(from.tokens, candidate.score))
            } else {
                next.add(Hypothesis(from.tokens + candidate.token, candidate.score))
                parents.add(candidate.parent)
                tokens.add(candidate.token.toLong())
            }
        }
        beams = next
        finished.sortWith(RecordComparator(3))
        val top = finished.firstOrNull()
        val completed = if (top != null && (next.isEmpty() || top.score >= next[0].score)) top.tokens else null
        return NextBeamState(parents.toIntArray(), tokens.toLongArray(), completed)
    }
}
