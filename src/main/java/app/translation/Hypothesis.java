/*
 * Holds a finished token sequence with its score. It adds equality, hashing and a readable form;
 * hashCode reads the array's contents through Arrays.hashCode.
 */
package app.translation;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Hypothesis {
  public final int[] tokens;
  public final double score;

  public Hypothesis(int[] tokens, double score) {
    this.tokens = tokens;
    this.score = score;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other instanceof Hypothesis) {
      Hypothesis hypo = (Hypothesis)other;
      return !Intrinsics.areEqual(this.tokens, hypo.tokens) ? false
          : Double.compare(this.score, hypo.score) == 0;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int result = Arrays.hashCode(this.tokens);
    return Double.hashCode(this.score) + result * 31;
  }

  @Override
  public final String toString() {
    // Arrays.toString prints the ids themselves, not the array's identity hash.
    return "Hypothesis(tokens=" + Arrays.toString(this.tokens) + ", score=" + this.score + ")";
  }
}
