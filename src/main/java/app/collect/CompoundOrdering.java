package app.collect;

import app.logging.LogFormatter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public final class CompoundOrdering extends Ordering implements Serializable {
    public final Comparator[] comparators;

    public CompoundOrdering(OrderingComparator first, OrderingComparator second) {
        super(0);
        this.comparators = new Comparator[]{first, second};
    }

    @Override
    public final int compare(Object left, Object right) {
        // The first non-zero result wins, and later comparators only break ties. Returns 0 only
        // when every comparator reports equal.
        for(int index = 0; index < this.comparators.length; ++index) {
            int result = this.comparators[index].compare(left, right);
            if(result != 0) {
                return result;
            }
        }

        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(other instanceof CompoundOrdering) {
            CompoundOrdering that = (CompoundOrdering)other;
            // Comparator order counts, so (a, b) and (b, a) are different orderings. hashCode uses
            // the same array so the two stay consistent.
            return Arrays.equals(this.comparators, that.comparators);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.comparators);
    }

    @Override
    public final String toString() {
        return LogFormatter.join(new StringBuilder("Ordering.compound("), Arrays.toString(this.comparators), ")");
    }
}
