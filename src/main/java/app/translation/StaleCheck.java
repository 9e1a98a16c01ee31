/*
 * A cancel predicate: it returns true once the service's pendingCount no longer equals the value
 * captured at construction. For example, it turns true after onDetachedFromEngine increments the
 * count.
 */
package app.translation;

import kotlin.jvm.functions.Function0;

public final class StaleCheck implements Function0 {
  public final long expected; public final TranslatorService source;

  public StaleCheck(long expected, TranslatorService source) {
    this.expected = expected; this.source = source;
  }

  @Override public final Object invoke() {
    return expected != this.source.pendingCount.get();
  }
}
