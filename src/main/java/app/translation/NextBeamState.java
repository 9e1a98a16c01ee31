/*
 * Result of one selection step, holding three parallel arrays: the source row of each kept row,
 * the token it continues with, and a completed array. The two getters hand out the first two
 * arrays themselves, not copies, under the names the decoding loop uses. Equality, hashing and
 * printing cover all three arrays.
 */
package app.translation;

import kotlin.jvm.internal.Intrinsics;

import app.logging.LogFormatter;

import java.util.Arrays;

public final class NextBeamState {
  public final int[] parents; public final long[] tokenIds; public final int[] completed;

  public NextBeamState(int[] parents, long[] tokenIds, int[] completed) {
    this.parents = parents;
    this.tokenIds = tokenIds;
    this.completed = completed;
  }

  /** The beam each kept row came from: Translator reorders the encoder rows and cache by it. */
  public final int[] getBeamIndices() {
    return this.parents;
  }

  /** The token each kept row goes on with: the decoder's next input ids. */
  public final long[] getNextIds() {
    return this.tokenIds;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other instanceof NextBeamState) {
      NextBeamState next = (NextBeamState)other;
      if (!Intrinsics.areEqual(this.parents, next.parents)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.tokenIds, next.tokenIds)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.completed, next.completed)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int result = Arrays.hashCode(this.parents);
    result = result * 31 + Arrays.hashCode(this.tokenIds);
    // completed is the one field checked for null here, and a null completed array adds 0 to the
    // hash.
    int[] completed = this.completed;
    return result * 31 + (completed == null ? 0 : Arrays.hashCode(completed));
  }

  @Override
  public final String toString() {
    String parents = Arrays.toString(this.parents);
    String tokens = Arrays.toString(this.tokenIds);
    String completed = Arrays.toString(this.completed);
    // Arrays.toString renders a null array as "null", so printing never fails on a missing
    // completed array.
    StringBuilder builder = LogFormatter.startWithStrings("Next(parents=", parents, ", tokens=", tokens, ", completed=");
    return LogFormatter.appendAndClose(builder, completed, ")");
  }
}
