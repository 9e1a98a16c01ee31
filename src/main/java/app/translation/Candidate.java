/*
 * One scored extension step: the parent index it grows from, the token it adds and the score that
 * results. equals, hashCode and toString all cover these three fields.
 */
package app.translation;

import app.logging.LogFormatter;

public final class Candidate {
    public final int parent; public final int token; public final double score;

    public Candidate(int parent, int token, double score) {
        this.parent = parent; this.token = token; this.score = score;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof Candidate) {
            Candidate candidate = (Candidate)other;
            // Double.compare differs from == here: NaN equals NaN, and 0.0 differs from -0.0.
            return this.parent == candidate.parent && this.token == candidate.token
                && Double.compare(this.score, candidate.score) == 0;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31 multiplier. Double.hashCode hashes the same bits that make
        // Double.compare return 0, so equal candidates always hash alike.
        int result = Integer.hashCode(this.parent);
        result = result * 31 + Integer.hashCode(this.token);
        return result * 31 + Double.hashCode(this.score);
    }

    @Override
    public final String toString() {
        StringBuilder buf = LogFormatter.startWithTwoInts("Candidate(parent=", this.parent, ", token=", this.token, ", score=");
        return buf.append(this.score).append(")").toString();
    }
}
