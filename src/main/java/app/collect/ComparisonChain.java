package app.collect;

import java.util.Comparator;

/**
 * Compares field by field: EQUAL keeps comparing (ActiveComparisonChain), LESS and GREATER keep
 * the first difference and ignore the rest. zeroValue gives the result.
 */
public abstract class ComparisonChain {

    public static final ComparisonChain EQUAL = new ActiveComparisonChain();
    public static final ComparisonChain LESS = new Decided(-1);
    public static final ComparisonChain GREATER = new Decided(1);

    public abstract ComparisonChain compareInts(int left, int right);

    public abstract ComparisonChain compareWith(Object left, Object right, Comparator comparator);

    public abstract ComparisonChain compareBooleans(boolean left, boolean right);

    public abstract ComparisonChain compareBooleansReversed(boolean left, boolean right);

    public abstract int zeroValue();

    // A chain whose result is already known.
    private static final class Decided extends ComparisonChain {
        private final int result;

        Decided(int result) {
            this.result = result;
        }

        @Override
        public ComparisonChain compareInts(int left, int right) {
            return this;
        }

        @Override
        public ComparisonChain compareWith(Object left, Object right, Comparator comparator) {
            return this;
        }

        @Override
        public ComparisonChain compareBooleans(boolean left, boolean right) {
            return this;
        }

        @Override
        public ComparisonChain compareBooleansReversed(boolean left, boolean right) {
            return this;
        }

        @Override
        public int zeroValue() {
            return this.result;
        }
    }
}
