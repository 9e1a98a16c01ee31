package unnamed;

/**
 * What MetricsSupplier's kind 12 hands out, a new one each call: a count that starts at zero.
 */
public final class CounterMetric {
    public int count;
}
