/*
 * Three-way compare that orders null before any non-null value; the same reference, including two
 * nulls, compares as 0.
 */
package app.chain;

public abstract class ComparisonUtils {
    public static int compareNullable(Comparable a, Comparable b) {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }
}
