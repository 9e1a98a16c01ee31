package app.collect;

import java.util.Comparator;

public final class ActiveComparisonChain extends ComparisonChain {

    /**
     * Maps any comparator result onto the three shared chains by sign only, so results such as -5
     * or 42 become LESS or GREATER.
     */
    public static ComparisonChain ofSign(int sign) {
        return (ComparisonChain) (sign < 0 ? ComparisonChain.LESS : (sign > 0 ? ComparisonChain.GREATER : ComparisonChain.EQUAL));
    }

    @Override
    public final ComparisonChain compareInts(int left, int right) {
        return ofSign(Integer.compare(left, right));
    }

    @Override
    public final ComparisonChain compareWith(Object left, Object right, Comparator comparator) {
        return ofSign(comparator.compare(left, right));
    }

    @Override
    public final ComparisonChain compareBooleans(boolean left, boolean right) {
        return ofSign(Boolean.compare(left, right));
    }

    @Override
    public final ComparisonChain compareBooleansReversed(boolean left, boolean right) {
        // Arguments are swapped, so true sorts before false.
        return ofSign(Boolean.compare(right, left));
    }

    @Override
    public final int zeroValue() {
        return 0;
    }
}
