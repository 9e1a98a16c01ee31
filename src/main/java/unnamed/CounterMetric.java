package unnamed;

/**
 * A fresh metric that MetricsSupplier kind 12 hands out. Nothing in the tree reads or counts with
 * it, so it has no members.
 */
public final class CounterMetric {
}
