/*
 * Orders Candidate objects first by the delegate comparator, whose nonzero result is returned as
 * is. Only on a tie does the flat index parent * vocabSize decide, with vocabSize read from the
 * layout.
 */
package app.translation;

import app.generation.GenerationConfig;

import app.mediasession.RecordComparator;

import app.chain.ComparisonUtils;

import java.util.Comparator;

public final class CandidateComparator implements Comparator {
  public final RecordComparator delegate;
  public final GenerationConfig layout;

  public CandidateComparator(RecordComparator delegate, GenerationConfig layout) {
    this.delegate = delegate;
    this.layout = layout;
  }

  // Ties on the delegate's order are broken by (parent * width + token), in reverse.
  @Override
  public final int compare(Object a, Object b) {
    int vocabSize = this.layout.vocabSize;
    int scoreDiff = this.delegate.compare(a, b);
    if (scoreDiff != 0) {
      return scoreDiff;
    }

    Candidate bCandidate = (Candidate)b;
    // Example: with vocabSize 100, parent 2 and token 5 give 205, while parent 1 and token 90 give
    // 190. b's index is passed first, which reverses the order of the two.
    Integer bRank = bCandidate.parent * vocabSize + bCandidate.token;
    Candidate aCandidate = (Candidate)a;
    return ComparisonUtils.compareNullable(bRank, aCandidate.parent * vocabSize + aCandidate.token);
  }
}
